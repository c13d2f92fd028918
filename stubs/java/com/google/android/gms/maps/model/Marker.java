// Stand-in for Google Maps' Marker: a point on the plain map with its title, snippet, icon and tag.
// The plain map shows it as a TextView (see GoogleMap) whose own tag is this Marker.
package com.google.android.gms.maps.model;

public final class Marker {

    private LatLng position;
    private final String title;
    private final String snippet;
    private BitmapDescriptor icon;
    private Object tag;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
