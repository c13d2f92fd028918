// Stand-in for Crashlytics: there is no crash-report service here; log lines go to android.util.Log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
