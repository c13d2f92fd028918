// Stand-in for Account Kit's AccountKitLoginResult: what AccountKitActivity answers under the
// result extra RESULT_KEY (a Parcelable) holding the access token.
package com.facebook.accountkit;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds and parcels only an access token; the library's result also reports cancellation, errors
 * and authorization codes.
 */
public final class AccountKitLoginResult implements Parcelable {

    public static final String RESULT_KEY = "account_kit_log_in_result";

    private final AccessToken accessToken;

    public AccountKitLoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accessToken.getToken());
    }

    public static final Creator<AccountKitLoginResult> CREATOR = new Creator<AccountKitLoginResult>() {
        @Override
        public AccountKitLoginResult createFromParcel(Parcel in) {
            return new AccountKitLoginResult(new AccessToken(in.readString()));
        }

        @Override
        public AccountKitLoginResult[] newArray(int size) {
            return new AccountKitLoginResult[size];
        }
    };
}
