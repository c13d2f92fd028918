// Stand-in for Firebase's FirebaseInstanceIdService: a Service whose host (the push service, absent
// here) calls onTokenRefresh when this device's token is made or changed.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
