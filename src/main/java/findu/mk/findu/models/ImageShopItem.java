package findu.mk.findu.models;

/**
 * One row recognised from a menu photo: an editable name and price and whether the user ticked it.
 * The name starts empty, not null, because recognised words are appended to it.
 */
public class ImageShopItem {
    private String name = "";
    private String price;
    private boolean checked;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
