// Stand-in for Google Maps' GoogleMap: a plain map keeping its markers, camera position, map type
// and listeners. Each marker is shown as a TextView ("title\nsnippet", the view's tag is the
// Marker) in the MapView's marker list. Clicking that view is a tap on the marker, as on a real
// map: the OnMarkerClickListener runs; unless it returns true, the camera moves to the marker
// (REASON_API_ANIMATION) and the info window opens, which the tap then clicks: the
// OnInfoWindowClickListener runs (only for a marker with a title or snippet, as a real map shows
// no empty info window). Each camera move (moveCamera, or the one of a marker tap) reports
// onCameraMoveStarted and then onCameraIdle on the main looper.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final LinearLayout markerList;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnCameraIdleListener cameraIdleListener;

    GoogleMap(LinearLayout markerList) {
        this.markerList = markerList;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options);
        TextView view = new TextView(markerList.getContext());
        view.setText(TextUtils.isEmpty(marker.getSnippet())
                ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
        view.setTag(marker);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tapMarker(marker);
            }
        });
        markerList.addView(view);
        return marker;
    }

    public void clear() {
        markerList.removeAllViews();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        moveTo(update.position, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    /** The plain map draws no my-location layer. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    private void tapMarker(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) return;
        moveTo(new CameraPosition(marker.getPosition(), cameraPosition.zoom, cameraPosition.tilt, cameraPosition.bearing),
                OnCameraMoveStartedListener.REASON_API_ANIMATION);
        boolean hasInfoWindow = !TextUtils.isEmpty(marker.getTitle()) || !TextUtils.isEmpty(marker.getSnippet());
        if (hasInfoWindow && infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    private void moveTo(CameraPosition position, final int reason) {
        cameraPosition = position;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraMoveStartedListener != null) cameraMoveStartedListener.onCameraMoveStarted(reason);
                if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
            }
        });
    }
}
