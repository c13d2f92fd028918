package findu.mk.findu.models;

/**
 * A favourite entry: the favoured item's id and its kind in tag (e.g. "shop").
 */
public class Favorite {
    private String itemId;
    private String tag;

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
