/*
 * Carries a shop item between the app and the server through Gson, with the server's "_id" mapped
 * to id.
 */
package findu.mk.findu.models;

import com.google.gson.annotations.SerializedName;

/**
 * An item a shop offers. price is text holding a whole number, e.g. "45000". shop is the owning
 * shop when the server includes it.
 */
public class ShopItem {
    @SerializedName("_id")
    private String id;
    private String name;
    private String info;
    private String price;
    private String[] images;
    private Shop shop;

    /**
     * Gson can build an instance from JSON through this no-argument constructor.
     */
    public ShopItem() {
    }

    /**
     * Fills only the name, info and price; id, images and shop stay null.
     */
    public ShopItem(String name, String info, String price) {
        this.name = name;
        this.info = info;
        this.price = price;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String[] getImages() {
        return images;
    }

    public void setImages(String[] images) {
        this.images = images;
    }

    public Shop getShop() {
        return shop;
    }
}
