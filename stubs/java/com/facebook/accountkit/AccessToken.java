// Stand-in for Account Kit's AccessToken: the token the stand-in sign-in makes from a phone number.
package com.facebook.accountkit;

public final class AccessToken {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
