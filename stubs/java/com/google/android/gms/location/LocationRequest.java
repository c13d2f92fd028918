// Stand-in for Google Play services' LocationRequest. The app only uses the default request; the
// stand-in FusedLocationProviderClient forwards every fix, so the request carries no settings.
package com.google.android.gms.location;

public class LocationRequest {
}
