package findu.mk.findu.models;

/**
 * A device's push token, registered for a user id (empty when nobody is signed in).
 */
public class DevToken {
    private String devType;
    private String token;
    private String userId;

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
