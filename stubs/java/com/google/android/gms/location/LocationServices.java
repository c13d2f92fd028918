// Stand-in for Google Play services' LocationServices: the entry points the app uses, handing on
// to android.location.LocationManager (see FusedLocationProviderClient). FusedLocationApi's
// getLastLocation gives the newest of LocationManager.getLastKnownLocation over the enabled
// providers, or null when none has a fix.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {

    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        @Override
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager locationManager = (LocationManager) client.getContext().getApplicationContext()
                    .getSystemService(Context.LOCATION_SERVICE);
            Location newest = null;
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            return newest;
        }
    };

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
