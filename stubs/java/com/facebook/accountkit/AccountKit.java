// Stand-in for Account Kit (a sign-in service): no real sign-in happens here and no session is
// kept, so logging out has nothing to clear.
package com.facebook.accountkit;

public final class AccountKit {

    private AccountKit() {
    }

    public static void logOut() {
    }
}
