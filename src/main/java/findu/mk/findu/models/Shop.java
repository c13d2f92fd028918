package findu.mk.findu.models;

import com.google.gson.annotations.SerializedName;

/**
 * A shop. Opening and closing times are minutes since midnight. todayDoorState overrides them for
 * today with "open" or "closed". Fields left null are not sent, so a Shop holding only an id and
 * the changed fields serves as a partial update.
 */
public class Shop {
    @SerializedName("_id")
    private String id;
    private String name;
    private String mobile;
    private Address address;
    private Location location;
    private String[] images;
    private String[] tags;
    private Integer openTime;
    private Integer closeTime;
    private String todayDoorState;
    private Boolean locked;
    private Integer numOfLike;
    private ShopItem[] items;

    public String get_id() {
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

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String[] getImages() {
        return images;
    }

    public void setImages(String[] images) {
        this.images = images;
    }

    public String[] getTags() {
        return tags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public Integer getOpenTime() {
        return openTime;
    }

    public void setOpenTime(Integer openTime) {
        this.openTime = openTime;
    }

    public Integer getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(Integer closeTime) {
        this.closeTime = closeTime;
    }

    public String getTodayDoorState() {
        return todayDoorState;
    }

    public void setTodayDoorState(String todayDoorState) {
        this.todayDoorState = todayDoorState;
    }

    /**
     * A missing value reads as not locked.
     */
    public boolean getLocked() {
        return locked != null && locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * A missing value reads as 0.
     */
    public int getNumOfLike() {
        return numOfLike != null ? numOfLike : 0;
    }

    public ShopItem[] getItems() {
        return items;
    }
}
