// Stand-in for Google Play services' LocationCallback: receives the fixes that
// FusedLocationProviderClient forwards from android.location.LocationManager.
package com.google.android.gms.location;

public class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
