package findu.mk.findu.models;

/**
 * An address ward, the lowest level: its code and its name.
 */
public class Ward {
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
