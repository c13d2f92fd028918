// Stand-in for Google Maps' MapView: a plain map with no tiles. It is a FrameLayout holding one
// vertical LinearLayout in which the GoogleMap shows each marker as a clickable TextView (see
// GoogleMap). The map is ready at once; getMapAsync hands it over on the main looper. It holds
// nothing to release, so its life-cycle calls do nothing.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class MapView extends FrameLayout {

    private final GoogleMap map;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout markerList = new LinearLayout(context);
        markerList.setOrientation(LinearLayout.VERTICAL);
        addView(markerList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        map = new GoogleMap(markerList);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
