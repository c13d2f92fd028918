// Stand-in for Google Maps' OnMapReadyCallback: MapView.getMapAsync hands the GoogleMap to it.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
