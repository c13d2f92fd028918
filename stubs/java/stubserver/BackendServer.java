// Stand-in for the app's REST backend, which cannot be had here: a small in-memory server on
// 127.0.0.1 (JDK HttpServer) that serves every endpoint the app calls (services/*API) with real
// work, seeded from stubserver/seed.json. Replies are the app's FdResponse JSON. An unknown or
// missing x-access-token gets HTTP 401 with status "UNAUTHORIZED".
// Start: BackendServer.start(port) (0 = any free port), getPort(), stop(); or run main [port]
// (default 3005).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import findu.mk.findu.models.Address;
import findu.mk.findu.models.CommentBodyContent;
import findu.mk.findu.models.DevToken;
import findu.mk.findu.models.Favorite;
import findu.mk.findu.models.Review;
import findu.mk.findu.models.Shop;
import findu.mk.findu.models.ShopItem;
import findu.mk.findu.models.User;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {

    public static final int DEFAULT_PORT = 3005;
    static final int PAGE_SIZE = 10;
    static final String AROUND_KEY = "xung quanh";
    private static final double EARTH_RADIUS_KM = 6367;

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store;
    private final List<Route> routes = new ArrayList<>();

    private BackendServer(int port) throws IOException {
        store = new Store();
        addRoutes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    /**
     * Starts a server with fresh seed data on 127.0.0.1; port 0 takes any free port.
     */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        store.deleteUploads();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        BackendServer server = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + server.getPort());
        new CountDownLatch(1).await();
    }

    // ================================================================== routing

    private interface Handler {
        Reply handle(Request request) throws IOException;
    }

    private static final class Route {
        final String method;
        final String[] pattern;
        final boolean auth;
        final Handler handler;

        Route(String method, String path, boolean auth, Handler handler) {
            this.method = method;
            this.pattern = path.split("/");
            this.auth = auth;
            this.handler = handler;
        }

        Map<String, String> match(String method, List<String> segments) {
            if (!this.method.equals(method) || segments.size() != pattern.length) return null;
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < pattern.length; i++) {
                String p = pattern[i];
                if (p.startsWith("{")) params.put(p.substring(1, p.length() - 1), segments.get(i));
                else if (!p.equals(segments.get(i))) return null;
            }
            return params;
        }
    }

    private static final class Request {
        Map<String, String> params;
        Map<String, String> query;
        String contentType;
        byte[] body;
        /** The signed-in user of the x-access-token; set on routes that need one. */
        String userId;

        String param(String name) {
            return params.get(name);
        }
    }

    private static final class Reply {
        final int code;
        final String contentType;
        final byte[] body;

        Reply(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, true, handler));
    }

    private void addRoutes() {
        routes.add(new Route("GET", "users/getByFbToken/{token}", false, this::getByFbToken));
        routes.add(new Route("POST", "devTokens/create", false, this::createDevToken));
        route("GET", "users/{userId}", this::getUser);
        route("PUT", "users/{userId}/update", this::updateUser);
        route("GET", "users/{userId}/feeds", this::userFeeds);

        route("GET", "feeds/list", this::listFeeds);
        route("POST", "feeds", this::createFeed);
        route("POST", "feeds/{feedId}/likes", r -> like(r, true));
        route("POST", "feeds/{feedId}/unlikes", r -> like(r, false));
        route("GET", "feeds/{feedId}/comments", this::listComments);
        route("POST", "feeds/{feedId}/comments", this::addComment);

        route("GET", "shops/byUser/{userId}", this::shopByUser);
        route("GET", "shops/byId/{shopId}", this::shopById);
        route("PUT", "shops/update/{userId}", this::updateShop);
        route("POST", "shops/create/{userId}", this::createShop);
        route("GET", "shops/{shopId}/feeds", this::shopFeeds);
        route("POST", "shops/{shopId}/setTodayDoorState", this::setTodayDoorState);

        route("GET", "shops/items/searchByKey/{key}", this::search);
        route("GET", "shops/{shopId}/items", this::listItems);
        route("POST", "shops/{shopId}/items/create", this::createItem);
        route("POST", "shops/{shopId}/items/addList", this::addItems);
        route("GET", "shops/items/{itemId}", this::getItem);
        route("PUT", "shops/items/{itemId}/update", this::updateItem);
        route("DELETE", "shops/items/{itemId}", this::deleteItem);

        route("GET", "reviews/{id}/list", this::listReviews);
        route("POST", "reviews/{id}/add", this::addReview);

        route("GET", "users/{userId}/myFavourites/shop", this::listFavouriteShops);
        route("POST", "users/{userId}/myFavourites/add", this::addFavourite);
        route("DELETE", "users/{userId}/myFavourites/delete/{itemId}", this::deleteFavourite);
        route("GET", "users/{userId}/myFavourites/has/{itemId}", this::hasFavourite);

        route("POST", "imageHub/upOne", r -> upload(r, false));
        route("POST", "imageHub/addImageToShop/{shopId}", r -> upload(r, true));

        route("GET", "meta/address/provinces/list", this::listProvinces);
        route("GET", "meta/address/provinces/{provinceCode}/districts/list", this::listDistricts);
        route("GET", "meta/address/provinces/districts/{districtCode}/wards/list", this::listWards);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = dispatch(exchange);
        } catch (RuntimeException | IOException e) {
            reply = fd(500, "ERROR", e.toString(), null);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply dispatch(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
        List<String> segments = new ArrayList<>();
        for (String s : exchange.getRequestURI().getRawPath().split("/", -1)) segments.add(decode(s, false));
        if (!segments.isEmpty() && segments.get(0).isEmpty()) segments.remove(0);
        // "shops/{shopId}/items/" ends with a slash
        if (!segments.isEmpty() && segments.get(segments.size() - 1).isEmpty()) segments.remove(segments.size() - 1);
        byte[] body = readAll(exchange.getRequestBody());

        if (method.equals("GET") && segments.size() == 2 && segments.get(0).equals("uploads")) {
            return serveUpload(segments.get(1));
        }
        for (Route route : routes) {
            Map<String, String> params = route.match(method, segments);
            if (params == null) continue;
            Request request = new Request();
            request.params = params;
            request.query = parseQuery(exchange.getRequestURI().getRawQuery());
            request.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            request.body = body;
            synchronized (store) {
                if (route.auth) {
                    String token = exchange.getRequestHeaders().getFirst("x-access-token");
                    request.userId = token == null ? null : store.accessTokens.get(token);
                    if (request.userId == null) {
                        return fd(401, "UNAUTHORIZED", "Phiên đăng nhập không hợp lệ, vui lòng đăng nhập lại", null);
                    }
                }
                return route.handler.handle(request);
            }
        }
        return fd(404, "NOT_FOUND", "Không có API " + method + " /" + String.join("/", segments), null);
    }

    private Reply serveUpload(String name) throws IOException {
        Path file = store.uploadDir.resolve(name).normalize();
        if (!file.getParent().equals(store.uploadDir) || !Files.isRegularFile(file)) {
            return new Reply(404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
        }
        String lower = name.toLowerCase(Locale.ROOT);
        String type = lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
                : lower.endsWith(".gif") ? "image/gif"
                : lower.endsWith(".webp") ? "image/webp" : "application/octet-stream";
        return new Reply(200, type, Files.readAllBytes(file));
    }

    // ================================================================== replies

    private Reply fd(int code, String status, String message, JsonElement content) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        o.addProperty("success", "OK".equals(status));
        o.add("content", content == null ? JsonNull.INSTANCE : content);
        return new Reply(code, "application/json; charset=utf-8",
                store.gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private Reply ok(JsonElement content) {
        return fd(200, "OK", "", content);
    }

    private Reply status(String status, String message) {
        return fd(200, status, message, null);
    }

    private Reply notFound(String message) {
        return status("NOT_FOUND", message);
    }

    /**
     * One page (1-based, from the page query parameter) of PAGE_SIZE docs as a Pagination.
     */
    private Reply paged(List<JsonElement> all, Request r) {
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(r.query.getOrDefault("page", "1")));
        } catch (NumberFormatException ignored) {
            // page 1
        }
        JsonArray docs = new JsonArray();
        int from = (page - 1) * PAGE_SIZE;
        for (int i = from; i < Math.min(all.size(), from + PAGE_SIZE); i++) docs.add(all.get(i));
        JsonObject pagination = new JsonObject();
        pagination.addProperty("page", page);
        pagination.addProperty("totalPages", Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        pagination.add("docs", docs);
        return ok(pagination);
    }

    // ================================================================== users

    private Reply getByFbToken(Request r) {
        String accKitToken = r.param("token");
        if (accKitToken == null || accKitToken.trim().isEmpty()) {
            return status("BAD_REQUEST", "Thiếu mã đăng nhập");
        }
        String userId = store.accKitUsers.get(accKitToken);
        if (userId == null) {
            userId = store.newId();
            JsonObject user = new JsonObject();
            user.addProperty("_id", userId);
            user.addProperty("fullname", "Người dùng mới");
            store.users.put(userId, user);
            store.accKitUsers.put(accKitToken, userId);
        }
        String token = store.newAccessToken();
        store.accessTokens.put(token, userId);
        JsonObject login = new JsonObject();
        login.addProperty("token", token);
        login.add("user", store.userJson(userId));
        return ok(login);
    }

    private Reply getUser(Request r) {
        String userId = r.param("userId");
        if (!store.users.containsKey(userId)) return notFound("Không tìm thấy người dùng");
        return ok(store.userJson(userId));
    }

    private Reply updateUser(Request r) {
        String userId = r.param("userId");
        JsonObject user = store.users.get(userId);
        if (user == null) return notFound("Không tìm thấy người dùng");
        User edit = store.gson.fromJson(text(r), User.class);
        if (edit == null) return status("BAD_REQUEST", "Thiếu thông tin người dùng");
        if (edit.getFullname() != null) {
            if (edit.getFullname().trim().isEmpty()) return status("BAD_REQUEST", "Tên không được để trống");
            user.addProperty("fullname", edit.getFullname().trim());
        }
        if (edit.getAvatar() != null) user.addProperty("avatar", edit.getAvatar());
        return ok(store.userJson(userId));
    }

    private Reply userFeeds(Request r) {
        String userId = r.param("userId");
        List<JsonElement> list = new ArrayList<>();
        for (Store.FeedRecord f : Store.newestFirst(store.feeds, f -> f.createdAt)) {
            if (f.userId.equals(userId)) list.add(store.feedJson(f));
        }
        return paged(list, r);
    }

    private Reply createDevToken(Request r) {
        JsonObject body = jsonObject(r);
        String token = body == null ? null : Store.str(body, "token");
        if (token == null) return status("BAD_REQUEST", "Thiếu token thiết bị");
        Store.DevTokenRecord record = new Store.DevTokenRecord();
        record.token = token;
        record.devType = Store.str(body, "devType");
        record.userId = Store.str(body, "userId") == null ? "" : Store.str(body, "userId");
        store.devTokens.put(token, record);
        JsonObject reply = new JsonObject();
        reply.addProperty("devType", record.devType);
        reply.addProperty("token", record.token);
        reply.addProperty("userId", record.userId);
        return ok(store.shape(reply, DevToken.class));
    }

    // ================================================================== feeds

    private Reply listFeeds(Request r) {
        List<JsonElement> list = new ArrayList<>();
        for (Store.FeedRecord f : Store.newestFirst(store.feeds, f -> f.createdAt)) list.add(store.feedJson(f));
        return paged(list, r);
    }

    private Reply shopFeeds(Request r) {
        String shopId = r.param("shopId");
        List<JsonElement> list = new ArrayList<>();
        for (Store.FeedRecord f : Store.newestFirst(store.feeds, f -> f.createdAt)) {
            if (shopId.equals(f.shopId)) list.add(store.feedJson(f));
        }
        return paged(list, r);
    }

    /**
     * Multipart: the text in the "content" field, images as file parts. A user who owns a shop
     * posts for that shop.
     */
    private Reply createFeed(Request r) throws IOException {
        List<Multipart.Part> parts = Multipart.parse(r.contentType, r.body);
        if (parts == null) return status("BAD_REQUEST", "Cần gửi multipart/form-data");
        String text = "";
        List<String> images = new ArrayList<>();
        for (Multipart.Part part : parts) {
            if (part.filename != null) {
                if (part.data.length > 0) images.add(store.saveUpload(part.filename, part.data));
            } else if (part.name.equals("content") || part.name.equals("text")) {
                text = part.text();
            }
        }
        if (text.trim().isEmpty() && images.isEmpty()) return status("BAD_REQUEST", "Bài viết trống");
        Store.FeedRecord feed = new Store.FeedRecord();
        feed.id = store.newId();
        feed.userId = r.userId;
        feed.shopId = store.shopOfUser(r.userId);
        feed.text = text;
        feed.images.addAll(images);
        feed.createdAt = System.currentTimeMillis();
        feed.updatedAt = feed.createdAt;
        store.feeds.add(feed);
        return ok(store.feedJson(feed));
    }

    private Reply like(Request r, boolean like) {
        Store.FeedRecord feed = store.feed(r.param("feedId"));
        if (feed == null) return notFound("Không tìm thấy bài viết");
        if (like) feed.likes.add(r.userId);
        else feed.likes.remove(r.userId);
        return ok(store.feedJson(feed));
    }

    private Reply listComments(Request r) {
        String feedId = r.param("feedId");
        if (store.feed(feedId) == null) return notFound("Không tìm thấy bài viết");
        List<JsonElement> list = new ArrayList<>();
        for (Store.CommentRecord c : Store.newestFirst(store.comments, c -> c.createdAt)) {
            if (c.feedId.equals(feedId)) list.add(store.commentJson(c));
        }
        return paged(list, r);
    }

    private Reply addComment(Request r) {
        String feedId = r.param("feedId");
        if (store.feed(feedId) == null) return notFound("Không tìm thấy bài viết");
        JsonObject body = jsonObject(r);
        // the body is a CommentBodyContent: {"content": "..."}
        String text = body == null ? null : Store.str(store.shape(body, CommentBodyContent.class).getAsJsonObject(), "content");
        if (text == null || text.isEmpty()) return status("BAD_REQUEST", "Bình luận trống");
        Store.CommentRecord comment = new Store.CommentRecord();
        comment.id = store.newId();
        comment.feedId = feedId;
        comment.userId = r.userId;
        comment.text = text;
        comment.createdAt = System.currentTimeMillis();
        store.comments.add(comment);
        return ok(store.commentJson(comment));
    }

    // ================================================================== shops

    private Reply shopByUser(Request r) {
        String shopId = store.shopOfUser(r.param("userId"));
        if (shopId == null) return notFound("Người dùng chưa có shop");
        return ok(store.shopJson(shopId, true));
    }

    private Reply shopById(Request r) {
        String shopId = r.param("shopId");
        if (!store.shops.containsKey(shopId)) return notFound("Không tìm thấy shop");
        return ok(store.shopJson(shopId, true));
    }

    /**
     * Updates the shop of the path's user, or, when that id is blank, the shop whose _id is in
     * the body. Only the fields present in the body change.
     */
    private Reply updateShop(Request r) {
        JsonObject body = jsonObject(r);
        if (body == null) return status("BAD_REQUEST", "Thiếu thông tin shop");
        String userId = r.param("userId").trim();
        String shopId = userId.isEmpty() ? Store.str(body, "_id") : store.shopOfUser(userId);
        if (shopId == null || !store.shops.containsKey(shopId)) return notFound("Không tìm thấy shop");
        mergeShop(shopId, body);
        return ok(store.shopJson(shopId, true));
    }

    private Reply createShop(Request r) {
        JsonObject body = jsonObject(r);
        if (body == null) return status("BAD_REQUEST", "Thiếu thông tin shop");
        String userId = r.param("userId").trim();
        boolean owned = store.users.containsKey(userId);
        if (owned && store.shopOfUser(userId) != null) return status("CONFLICT", "Người dùng đã có shop");
        Shop shop = store.gson.fromJson(body, Shop.class);
        if (shop.getName() == null || shop.getName().trim().isEmpty()) return status("BAD_REQUEST", "Tên shop không được để trống");
        String shopId = store.newId();
        JsonObject doc = new JsonObject();
        doc.addProperty("_id", shopId);
        store.shops.put(shopId, doc);
        // a shop made by an admin ("anonymos") has no owner
        if (owned) store.shopOwners.put(shopId, userId);
        mergeShop(shopId, body);
        return ok(store.shopJson(shopId, true));
    }

    private void mergeShop(String shopId, JsonObject body) {
        JsonObject doc = store.shops.get(shopId);
        JsonObject fields = store.shape(body, Shop.class).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
            switch (e.getKey()) {
                case "_id":
                case "items":
                case "numOfLike":
                    break; // kept by the server
                case "todayDoorState":
                    store.setDoorState(shopId, e.getValue().getAsString());
                    break;
                case "images":
                case "tags":
                    doc.add(e.getKey(), cleanStrings(e.getValue().getAsJsonArray()));
                    break;
                case "address": {
                    Address address = store.gson.fromJson(e.getValue(), Address.class);
                    if (address.getFull() == null || address.getFull().isEmpty()) address.createFullText();
                    doc.add("address", store.gson.toJsonTree(address));
                    break;
                }
                default:
                    doc.add(e.getKey(), e.getValue());
            }
        }
    }

    /** Drops null and blank entries (the app's array helpers can leave nulls at the end). */
    private static JsonArray cleanStrings(JsonArray in) {
        JsonArray out = new JsonArray();
        for (JsonElement e : in) {
            if (!e.isJsonNull() && !e.getAsString().trim().isEmpty()) out.add(e.getAsString().trim());
        }
        return out;
    }

    private Reply setTodayDoorState(Request r) {
        String shopId = r.param("shopId");
        if (!store.shops.containsKey(shopId)) return notFound("Không tìm thấy shop");
        Shop shop = store.gson.fromJson(text(r), Shop.class);
        String state = shop == null ? null : shop.getTodayDoorState();
        if (state == null || state.trim().isEmpty()) return status("BAD_REQUEST", "Thiếu trạng thái cửa hôm nay");
        store.setDoorState(shopId, state.trim().toLowerCase(Locale.ROOT));
        return ok(new JsonPrimitive(true));
    }

    /**
     * Shops within radius km of lat/long whose name, tags or item names contain the key (any
     * case); the key "xung quanh" ("around") matches every shop. Nearest first, each with its
     * items. Locked shops are not found.
     */
    private Reply search(Request r) {
        double lat;
        double lng;
        double radius;
        try {
            lat = Double.parseDouble(r.query.get("lat"));
            lng = Double.parseDouble(r.query.get("long"));
            radius = Double.parseDouble(r.query.get("radius"));
        } catch (RuntimeException e) {
            return status("BAD_REQUEST", "Thiếu vị trí hoặc bán kính tìm kiếm");
        }
        String key = r.param("key").trim().toLowerCase(Locale.ROOT);
        boolean around = key.isEmpty() || key.equals(AROUND_KEY);
        List<double[]> found = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, JsonObject> e : store.shops.entrySet()) {
            JsonObject shop = e.getValue();
            if (shop.has("locked") && shop.get("locked").getAsBoolean()) continue;
            if (!shop.has("location")) continue;
            JsonObject loc = shop.getAsJsonObject("location");
            if (!loc.has("gpsLat") || !loc.has("gpsLong")) continue;
            double d = distanceKm(lat, lng, loc.get("gpsLat").getAsDouble(), loc.get("gpsLong").getAsDouble());
            if (d > radius) continue;
            if (!around && !matches(e.getKey(), key)) continue;
            found.add(new double[]{d, ids.size()});
            ids.add(e.getKey());
        }
        found.sort((a, b) -> Double.compare(a[0], b[0]));
        JsonArray list = new JsonArray();
        for (double[] f : found) list.add(store.shopJson(ids.get((int) f[1]), true));
        return ok(list);
    }

    private boolean matches(String shopId, String key) {
        JsonObject shop = store.shops.get(shopId);
        String name = Store.str(shop, "name");
        if (name != null && name.toLowerCase(Locale.ROOT).contains(key)) return true;
        if (shop.has("tags")) {
            for (JsonElement t : shop.getAsJsonArray("tags")) {
                if (t.getAsString().toLowerCase(Locale.ROOT).contains(key)) return true;
            }
        }
        for (String itemId : store.itemsOfShop(shopId)) {
            String itemName = Store.str(store.items.get(itemId), "name");
            if (itemName != null && itemName.toLowerCase(Locale.ROOT).contains(key)) return true;
        }
        return false;
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return EARTH_RADIUS_KM * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ================================================================== items

    private Reply listItems(Request r) {
        String shopId = r.param("shopId");
        if (!store.shops.containsKey(shopId)) return notFound("Không tìm thấy shop");
        JsonArray list = new JsonArray();
        for (String itemId : store.itemsOfShop(shopId)) list.add(store.itemJson(itemId, false));
        return ok(list);
    }

    private Reply createItem(Request r) {
        String shopId = r.param("shopId");
        if (!store.shops.containsKey(shopId)) return notFound("Không tìm thấy shop");
        JsonObject body = jsonObject(r);
        if (body == null) return status("BAD_REQUEST", "Thiếu thông tin sản phẩm");
        String itemId = newItem(shopId, body);
        if (itemId == null) return status("BAD_REQUEST", "Tên sản phẩm không được để trống");
        return ok(store.itemJson(itemId, true));
    }

    private Reply addItems(Request r) {
        String shopId = r.param("shopId");
        if (!store.shops.containsKey(shopId)) return notFound("Không tìm thấy shop");
        JsonElement body = store.gson.fromJson(text(r), JsonElement.class);
        if (body == null || !body.isJsonArray() || body.getAsJsonArray().size() == 0) {
            return status("BAD_REQUEST", "Danh sách sản phẩm trống");
        }
        for (JsonElement e : body.getAsJsonArray()) {
            ShopItem item = store.gson.fromJson(e, ShopItem.class);
            if (item == null || item.getName() == null || item.getName().trim().isEmpty()) {
                return status("BAD_REQUEST", "Tên sản phẩm không được để trống");
            }
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : body.getAsJsonArray()) list.add(store.itemJson(newItem(shopId, e.getAsJsonObject()), false));
        return ok(list);
    }

    private String newItem(String shopId, JsonObject body) {
        ShopItem item = store.gson.fromJson(body, ShopItem.class);
        if (item.getName() == null || item.getName().trim().isEmpty()) return null;
        String itemId = store.newId();
        JsonObject doc = new JsonObject();
        doc.addProperty("_id", itemId);
        store.items.put(itemId, doc);
        store.itemShops.put(itemId, shopId);
        mergeItem(itemId, body);
        return itemId;
    }

    private void mergeItem(String itemId, JsonObject body) {
        JsonObject doc = store.items.get(itemId);
        JsonObject fields = store.shape(body, ShopItem.class).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
            if (e.getKey().equals("_id") || e.getKey().equals("shop")) continue;
            doc.add(e.getKey(), e.getKey().equals("images") ? cleanStrings(e.getValue().getAsJsonArray()) : e.getValue());
        }
    }

    private Reply getItem(Request r) {
        String itemId = r.param("itemId");
        if (!store.items.containsKey(itemId)) return notFound("Không tìm thấy sản phẩm");
        return ok(store.itemJson(itemId, true));
    }

    private Reply updateItem(Request r) {
        String itemId = r.param("itemId");
        if (!store.items.containsKey(itemId)) return notFound("Không tìm thấy sản phẩm");
        JsonObject body = jsonObject(r);
        if (body == null) return status("BAD_REQUEST", "Thiếu thông tin sản phẩm");
        ShopItem item = store.gson.fromJson(body, ShopItem.class);
        if (item.getName() != null && item.getName().trim().isEmpty()) return status("BAD_REQUEST", "Tên sản phẩm không được để trống");
        mergeItem(itemId, body);
        return ok(store.itemJson(itemId, true));
    }

    private Reply deleteItem(Request r) {
        String itemId = r.param("itemId");
        if (store.items.remove(itemId) == null) return notFound("Không tìm thấy sản phẩm");
        store.itemShops.remove(itemId);
        store.reviews.removeIf(rv -> rv.targetId.equals(itemId));
        return fd(200, "OK", "Đã xoá", new JsonPrimitive(itemId));
    }

    // ================================================================== reviews

    private Reply listReviews(Request r) {
        String id = r.param("id");
        if (!store.shops.containsKey(id) && !store.items.containsKey(id)) return notFound("Không tìm thấy shop hoặc sản phẩm");
        JsonArray list = new JsonArray();
        for (Store.ReviewRecord rv : Store.newestFirst(store.reviews, rv -> rv.lastUpdated)) {
            if (rv.targetId.equals(id)) list.add(store.reviewJson(rv));
        }
        return ok(list);
    }

    /** The author is the signed-in user, whatever the body's user says. */
    private Reply addReview(Request r) {
        String id = r.param("id");
        if (!store.shops.containsKey(id) && !store.items.containsKey(id)) return notFound("Không tìm thấy shop hoặc sản phẩm");
        JsonObject body = jsonObject(r);
        Review review = body == null ? null : store.gson.fromJson(body, Review.class);
        if (review == null || review.getContent() == null || review.getContent().trim().isEmpty()) {
            return status("BAD_REQUEST", "Nội dung đánh giá trống");
        }
        Store.ReviewRecord record = new Store.ReviewRecord();
        record.targetId = id;
        record.userId = r.userId;
        record.content = review.getContent();
        int stars = body.has("noStar") ? body.get("noStar").getAsInt() : 5;
        record.noStar = Math.max(1, Math.min(5, stars));
        record.lastUpdated = System.currentTimeMillis();
        store.reviews.add(record);
        return ok(store.reviewJson(record));
    }

    // ================================================================== favourites

    private Store.FavouriteRecord favourite(String userId, String itemId) {
        for (Store.FavouriteRecord f : store.favourites) {
            if (f.userId.equals(userId) && f.itemId.equals(itemId)) return f;
        }
        return null;
    }

    private Reply listFavouriteShops(Request r) {
        String userId = r.param("userId");
        JsonArray list = new JsonArray();
        for (Store.FavouriteRecord f : store.favourites) {
            if (f.userId.equals(userId) && "shop".equals(f.tag) && store.shops.containsKey(f.itemId)) {
                list.add(store.shopJson(f.itemId, true));
            }
        }
        return ok(list);
    }

    private Reply addFavourite(Request r) {
        String userId = r.param("userId");
        JsonObject body = jsonObject(r);
        String itemId = body == null ? null : Store.str(body, "itemId");
        String tag = body == null || Store.str(body, "tag") == null ? "shop" : Store.str(body, "tag");
        if (itemId == null) return status("BAD_REQUEST", "Thiếu itemId");
        if (tag.equals("shop") ? !store.shops.containsKey(itemId) : !store.items.containsKey(itemId)) {
            return notFound("Không tìm thấy " + tag);
        }
        Store.FavouriteRecord fav = favourite(userId, itemId);
        if (fav == null) {
            fav = new Store.FavouriteRecord();
            fav.userId = userId;
            fav.itemId = itemId;
            fav.tag = tag;
            store.favourites.add(fav);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("itemId", fav.itemId);
        reply.addProperty("tag", fav.tag);
        return ok(store.shape(reply, Favorite.class));
    }

    private Reply deleteFavourite(Request r) {
        Store.FavouriteRecord fav = favourite(r.param("userId"), r.param("itemId"));
        if (fav == null) return notFound("Mục này không có trong danh sách yêu thích");
        store.favourites.remove(fav);
        return fd(200, "OK", "Đã xoá", new JsonPrimitive(fav.itemId));
    }

    private Reply hasFavourite(Request r) {
        return ok(new JsonPrimitive(favourite(r.param("userId"), r.param("itemId")) != null));
    }

    // ================================================================== images

    /**
     * Stores the first file part and answers its relative link; toShop also adds the link to the
     * shop's images.
     */
    private Reply upload(Request r, boolean toShop) throws IOException {
        String shopId = r.param("shopId");
        if (toShop && !store.shops.containsKey(shopId)) return notFound("Không tìm thấy shop");
        List<Multipart.Part> parts = Multipart.parse(r.contentType, r.body);
        if (parts == null) return status("BAD_REQUEST", "Cần gửi multipart/form-data");
        for (Multipart.Part part : parts) {
            if (part.filename == null || part.data.length == 0) continue;
            String link = store.saveUpload(part.filename, part.data);
            if (toShop) {
                JsonObject shop = store.shops.get(shopId);
                if (!shop.has("images")) shop.add("images", new JsonArray());
                shop.getAsJsonArray("images").add(link);
            }
            return ok(new JsonPrimitive(link));
        }
        return status("BAD_REQUEST", "Không có tệp ảnh");
    }

    // ================================================================== addresses

    private Reply listProvinces(Request r) {
        return ok(codesAndNames(store.provinces));
    }

    private Reply listDistricts(Request r) {
        for (JsonElement p : store.provinces) {
            if (r.param("provinceCode").equals(Store.str(p.getAsJsonObject(), "code"))) {
                return ok(codesAndNames(p.getAsJsonObject().getAsJsonArray("districts")));
            }
        }
        return notFound("Không tìm thấy tỉnh/thành phố");
    }

    private Reply listWards(Request r) {
        for (JsonElement p : store.provinces) {
            for (JsonElement d : p.getAsJsonObject().getAsJsonArray("districts")) {
                if (r.param("districtCode").equals(Store.str(d.getAsJsonObject(), "code"))) {
                    return ok(codesAndNames(d.getAsJsonObject().getAsJsonArray("wards")));
                }
            }
        }
        return notFound("Không tìm thấy quận/huyện");
    }

    private static JsonArray codesAndNames(JsonArray in) {
        JsonArray out = new JsonArray();
        for (JsonElement e : in) {
            JsonObject o = new JsonObject();
            o.addProperty("code", Store.str(e.getAsJsonObject(), "code"));
            o.addProperty("name", Store.str(e.getAsJsonObject(), "name"));
            out.add(o);
        }
        return out;
    }

    // ================================================================== request helpers

    private static String text(Request r) {
        return new String(r.body, StandardCharsets.UTF_8);
    }

    private JsonObject jsonObject(Request r) {
        try {
            JsonElement e = store.gson.fromJson(text(r), JsonElement.class);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) query.put(decode(pair, true), "");
            else query.put(decode(pair.substring(0, eq), true), decode(pair.substring(eq + 1), true));
        }
        return query;
    }

    /**
     * Percent-decodes as UTF-8; '+' means a space only in a query.
     */
    private static String decode(String s, boolean plusIsSpace) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c == '+' && plusIsSpace) {
                out.write(' ');
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }
}
