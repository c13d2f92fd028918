package findu.mk.findu.models;

/**
 * An address district: its code, used to look up the level below, and its name.
 */
public class District {
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
