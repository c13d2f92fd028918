package findu.mk.findu.models;

/**
 * Reply content of a sign-in: the access token for x-access-token and the signed-in user.
 */
public class LoginResponse {
    private String token;
    private User user;

    public String getToken() {
        return token;
    }

    public User getUser() {
        return user;
    }
}
