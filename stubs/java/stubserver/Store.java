// Part of the stand-in for the app's backend (see BackendServer): the in-memory data, loaded from
// the seed files stubserver/seed.json and stubserver/addresses.json on the class path, the stored
// uploads, and the shaping of replies through the app's model classes (findu.mk.findu.models).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import findu.mk.findu.models.Comment;
import findu.mk.findu.models.Feed;
import findu.mk.findu.models.Review;
import findu.mk.findu.models.Shop;
import findu.mk.findu.models.ShopItem;
import findu.mk.findu.models.User;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Store {

    static final class FeedRecord {
        String id;
        String userId;
        /** Set when the post was made for a shop; the shop is then shown as its author. */
        String shopId;
        String text;
        List<String> images = new ArrayList<>();
        Set<String> likes = new LinkedHashSet<>();
        long createdAt;
        long updatedAt;
    }

    static final class CommentRecord {
        String id;
        String feedId;
        String userId;
        String text;
        long createdAt;
    }

    static final class ReviewRecord {
        /** The shop or shop item the review is about. */
        String targetId;
        String userId;
        String content;
        int noStar;
        long lastUpdated;
    }

    static final class FavouriteRecord {
        String userId;
        String itemId;
        String tag;
    }

    static final class DevTokenRecord {
        String token;
        String devType;
        String userId;
    }

    static final class DoorState {
        String state;
        LocalDate day;
    }

    final Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new IsoDateAdapter()).create();
    final Path uploadDir;

    /** Public user documents: _id, fullname, avatar. */
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Map<String, String> accKitUsers = new HashMap<>();
    final Map<String, String> accessTokens = new HashMap<>();
    /** Shop documents as the Shop model has them, without items, numOfLike and todayDoorState. */
    final Map<String, JsonObject> shops = new LinkedHashMap<>();
    final Map<String, String> shopOwners = new HashMap<>();
    final Map<String, DoorState> doorStates = new HashMap<>();
    /** Item documents as the ShopItem model has them, without shop. */
    final Map<String, JsonObject> items = new LinkedHashMap<>();
    final Map<String, String> itemShops = new HashMap<>();
    final List<FeedRecord> feeds = new ArrayList<>();
    final List<CommentRecord> comments = new ArrayList<>();
    final List<ReviewRecord> reviews = new ArrayList<>();
    final List<FavouriteRecord> favourites = new ArrayList<>();
    final Map<String, DevTokenRecord> devTokens = new LinkedHashMap<>();
    /** provinces, each with districts, each with wards (code and name at every level). */
    final JsonArray provinces;

    private final SecureRandom random = new SecureRandom();
    private int counter = random.nextInt(0x1000000);

    Store() throws IOException {
        uploadDir = Files.createTempDirectory("stubserver-uploads");
        provinces = readResource("addresses.json").getAsJsonObject().getAsJsonArray("provinces");
        loadSeed(readResource("seed.json").getAsJsonObject());
    }

    private JsonElement readResource(String name) throws IOException {
        InputStream in = Store.class.getResourceAsStream("/stubserver/" + name);
        if (in == null) {
            throw new IOException("stubserver/" + name + " is not on the class path");
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, JsonElement.class);
        }
    }

    // ------------------------------------------------------------------ seed

    private void loadSeed(JsonObject seed) throws IOException {
        long now = System.currentTimeMillis();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            JsonObject doc = new JsonObject();
            doc.addProperty("_id", str(u, "_id"));
            doc.addProperty("fullname", str(u, "fullname"));
            if (u.has("avatar")) doc.addProperty("avatar", str(u, "avatar"));
            users.put(str(u, "_id"), doc);
            accKitUsers.put(str(u, "accKitToken"), str(u, "_id"));
            accessTokens.put(str(u, "accessToken"), str(u, "_id"));
        }
        for (JsonElement e : seed.getAsJsonArray("shops")) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            String id = str(s, "_id");
            if (s.has("owner")) shopOwners.put(id, str(s, "owner"));
            if (s.has("todayDoorState")) setDoorState(id, str(s, "todayDoorState"));
            JsonArray shopItems = s.has("items") ? s.getAsJsonArray("items") : new JsonArray();
            s.remove("owner");
            s.remove("items");
            s.remove("todayDoorState");
            shops.put(id, s);
            for (JsonElement i : shopItems) {
                JsonObject item = i.getAsJsonObject();
                items.put(str(item, "_id"), item);
                itemShops.put(str(item, "_id"), id);
            }
        }
        for (JsonElement e : seed.getAsJsonArray("feeds")) {
            JsonObject f = e.getAsJsonObject();
            FeedRecord feed = new FeedRecord();
            feed.id = str(f, "_id");
            feed.userId = str(f, "user");
            feed.shopId = f.has("shop") ? str(f, "shop") : null;
            feed.text = str(f, "text");
            feed.createdAt = now - f.get("minutesAgo").getAsLong() * 60000L;
            feed.updatedAt = feed.createdAt;
            if (f.has("images")) for (JsonElement i : f.getAsJsonArray("images")) feed.images.add(i.getAsString());
            if (f.has("likes")) for (JsonElement l : f.getAsJsonArray("likes")) feed.likes.add(l.getAsString());
            feeds.add(feed);
            if (f.has("comments")) {
                for (JsonElement c : f.getAsJsonArray("comments")) {
                    JsonObject co = c.getAsJsonObject();
                    CommentRecord comment = new CommentRecord();
                    comment.id = str(co, "_id");
                    comment.feedId = feed.id;
                    comment.userId = str(co, "user");
                    comment.text = str(co, "text");
                    comment.createdAt = now - co.get("minutesAgo").getAsLong() * 60000L;
                    comments.add(comment);
                }
            }
        }
        for (JsonElement e : seed.getAsJsonArray("reviews")) {
            JsonObject r = e.getAsJsonObject();
            ReviewRecord review = new ReviewRecord();
            review.targetId = str(r, "target");
            review.userId = str(r, "user");
            review.content = str(r, "content");
            review.noStar = r.get("noStar").getAsInt();
            review.lastUpdated = now - r.get("minutesAgo").getAsLong() * 60000L;
            reviews.add(review);
        }
        for (JsonElement e : seed.getAsJsonArray("favourites")) {
            JsonObject f = e.getAsJsonObject();
            FavouriteRecord fav = new FavouriteRecord();
            fav.userId = str(f, "user");
            fav.itemId = str(f, "itemId");
            fav.tag = str(f, "tag");
            favourites.add(fav);
        }
        writeSeedImages();
    }

    /**
     * Every seed link under /uploads/ gets a small PNG of its own colour, so image loads succeed.
     */
    private void writeSeedImages() throws IOException {
        Set<String> links = new LinkedHashSet<>();
        for (JsonObject u : users.values()) if (u.has("avatar")) links.add(str(u, "avatar"));
        for (JsonObject s : shops.values()) addLinks(links, s);
        for (JsonObject i : items.values()) addLinks(links, i);
        for (FeedRecord f : feeds) links.addAll(f.images);
        for (String link : links) {
            if (link.startsWith("/uploads/")) {
                Path file = uploadDir.resolve(link.substring("/uploads/".length()));
                Files.write(file, png(96, 96, 0x404040 | (link.hashCode() & 0xBFBFBF)));
            }
        }
    }

    private static void addLinks(Set<String> links, JsonObject doc) {
        if (doc.has("images")) for (JsonElement i : doc.getAsJsonArray("images")) links.add(i.getAsString());
    }

    /**
     * A plain RGB PNG filled with one colour and a darker 4-pixel frame.
     */
    static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < height; y++) {
                z.write(0); // filter type: none
                for (int x = 0; x < width; x++) {
                    boolean frame = x < 4 || y < 4 || x >= width - 4 || y >= height - 4;
                    int c = frame ? (rgb >> 1) & 0x7F7F7F : rgb;
                    z.write((c >> 16) & 0xFF);
                    z.write((c >> 8) & 0xFF);
                    z.write(c & 0xFF);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        data.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[]{8, 2, 0, 0, 0}); // 8-bit RGB, no interlace
        chunk(data, "IHDR", header.toByteArray());
        chunk(data, "IDAT", raw.toByteArray());
        chunk(data, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.writeInt(body.length);
        out.write(typeBytes);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(body);
        out.writeInt((int) crc.getValue());
    }

    // ------------------------------------------------------------------ ids, tokens, uploads

    /**
     * 24 hex characters like the real backend's ids: seconds, random bits and a counter.
     */
    synchronized String newId() {
        counter = (counter + 1) & 0xFFFFFF;
        return String.format(Locale.ROOT, "%08x%010x%06x", System.currentTimeMillis() / 1000,
                random.nextLong() & 0xFFFFFFFFFFL, counter);
    }

    String newAccessToken() {
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format(Locale.ROOT, "%02x", b));
        return sb.toString();
    }

    /**
     * Stores an uploaded file under a new name (keeping a simple extension) and returns its
     * relative link.
     */
    String saveUpload(String originalName, byte[] data) throws IOException {
        String ext = "";
        if (originalName != null) {
            int dot = originalName.lastIndexOf('.');
            if (dot >= 0 && originalName.substring(dot + 1).matches("[A-Za-z0-9]{1,5}")) {
                ext = originalName.substring(dot).toLowerCase(Locale.ROOT);
            }
        }
        String name = newId() + (ext.isEmpty() ? ".jpg" : ext);
        Files.write(uploadDir.resolve(name), data);
        return "/uploads/" + name;
    }

    void deleteUploads() {
        try {
            List<Path> files = new ArrayList<>();
            try (java.util.stream.Stream<Path> list = Files.list(uploadDir)) {
                list.forEach(files::add);
            }
            for (Path f : files) Files.deleteIfExists(f);
            Files.deleteIfExists(uploadDir);
        } catch (IOException ignored) {
            // a temp dir left behind does no harm
        }
    }

    // ------------------------------------------------------------------ shops

    String shopOfUser(String userId) {
        for (Map.Entry<String, String> e : shopOwners.entrySet()) {
            if (e.getValue().equals(userId) && shops.containsKey(e.getKey())) return e.getKey();
        }
        return null;
    }

    void setDoorState(String shopId, String state) {
        DoorState d = new DoorState();
        d.state = state;
        d.day = LocalDate.now();
        doorStates.put(shopId, d);
    }

    List<String> itemsOfShop(String shopId) {
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, String> e : itemShops.entrySet()) {
            if (e.getValue().equals(shopId) && items.containsKey(e.getKey())) ids.add(e.getKey());
        }
        // creation order
        List<String> ordered = new ArrayList<>();
        for (String id : items.keySet()) if (ids.contains(id)) ordered.add(id);
        return ordered;
    }

    int likesOfShop(String shopId) {
        int n = 0;
        for (FavouriteRecord f : favourites) if (f.itemId.equals(shopId)) n++;
        return n;
    }

    /**
     * The shop as a Shop reply: the stored fields, today's door state if one was set today, the
     * number of users who favour it and, when withItems, its items.
     */
    JsonElement shopJson(String shopId, boolean withItems) {
        JsonObject doc = shops.get(shopId).deepCopy();
        if (!doc.has("images")) doc.add("images", new JsonArray());
        if (!doc.has("tags")) doc.add("tags", new JsonArray());
        DoorState door = doorStates.get(shopId);
        if (door != null && LocalDate.now().equals(door.day)) doc.addProperty("todayDoorState", door.state);
        doc.addProperty("numOfLike", likesOfShop(shopId));
        if (withItems) {
            JsonArray list = new JsonArray();
            for (String itemId : itemsOfShop(shopId)) list.add(items.get(itemId).deepCopy());
            doc.add("items", list);
        }
        return shape(doc, Shop.class);
    }

    /**
     * The item as a ShopItem reply; withShop adds its shop (without the shop's items).
     */
    JsonElement itemJson(String itemId, boolean withShop) {
        JsonObject doc = items.get(itemId).deepCopy();
        if (!doc.has("images")) doc.add("images", new JsonArray());
        String shopId = itemShops.get(itemId);
        if (withShop && shopId != null && shops.containsKey(shopId)) doc.add("shop", shopJson(shopId, false));
        return shape(doc, ShopItem.class);
    }

    // ------------------------------------------------------------------ users, feeds, comments, reviews

    JsonElement userJson(String userId) {
        JsonObject doc = users.get(userId);
        if (doc == null) {
            doc = new JsonObject();
            doc.addProperty("_id", userId);
        }
        return shape(doc, User.class);
    }

    JsonElement feedJson(FeedRecord feed) {
        JsonObject doc = new JsonObject();
        doc.addProperty("_id", feed.id);
        doc.add("user", userJson(feed.userId));
        if (feed.shopId != null && shops.containsKey(feed.shopId)) doc.add("shop", shopJson(feed.shopId, false));
        JsonObject content = new JsonObject();
        content.addProperty("text", feed.text);
        JsonArray images = new JsonArray();
        for (String i : feed.images) images.add(i);
        content.add("images", images);
        doc.add("content", content);
        JsonArray likes = new JsonArray();
        for (String userId : feed.likes) likes.add(userJson(userId));
        doc.add("likes", likes);
        JsonArray commentIds = new JsonArray();
        for (CommentRecord c : comments) if (c.feedId.equals(feed.id)) commentIds.add(c.id);
        doc.add("comments", commentIds);
        doc.addProperty("updatedDate", isoDate(feed.updatedAt));
        return shape(doc, Feed.class);
    }

    JsonElement commentJson(CommentRecord comment) {
        JsonObject doc = new JsonObject();
        doc.add("user", userJson(comment.userId));
        JsonObject content = new JsonObject();
        content.addProperty("text", comment.text);
        doc.add("content", content);
        doc.addProperty("createdDate", isoDate(comment.createdAt));
        return shape(doc, Comment.class);
    }

    JsonElement reviewJson(ReviewRecord review) {
        JsonObject doc = new JsonObject();
        doc.add("user", userJson(review.userId));
        doc.addProperty("content", review.content);
        doc.addProperty("noStar", review.noStar);
        doc.addProperty("lastUpdated", isoDate(review.lastUpdated));
        return shape(doc, Review.class);
    }

    FeedRecord feed(String feedId) {
        for (FeedRecord f : feeds) if (f.id.equals(feedId)) return f;
        return null;
    }

    /** Newest first; among equal times the later added comes first. */
    static <T> List<T> newestFirst(List<T> list, java.util.function.ToLongFunction<T> time) {
        List<T> copy = new ArrayList<>(list);
        java.util.Collections.reverse(copy);
        copy.sort(Comparator.comparingLong(time).reversed());
        return copy;
    }

    // ------------------------------------------------------------------ json helpers

    /**
     * Passes a document through the app's model class, so the reply carries exactly the model's
     * fields under its JSON names.
     */
    JsonElement shape(JsonElement doc, Class<?> model) {
        return gson.toJsonTree(gson.fromJson(doc, model));
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static String isoDate(long millis) {
        return IsoDateAdapter.format(new Date(millis));
    }

    /**
     * Dates as the real backend sends them (UTC, e.g. 2018-11-20T08:30:00.000Z), which the app's
     * default Gson reads.
     */
    static final class IsoDateAdapter extends TypeAdapter<Date> {
        static String format(Date date) {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return f.format(date);
        }

        @Override
        public void write(JsonWriter out, Date value) throws IOException {
            if (value == null) out.nullValue();
            else out.value(format(value));
        }

        @Override
        public Date read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            String s = in.nextString();
            try {
                return Date.from(Instant.parse(s));
            } catch (RuntimeException e) {
                return null;
            }
        }
    }
}
