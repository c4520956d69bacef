// Stand-in for Google Maps (a renderer, not served): a model class; see com.google.android.gms.maps.GoogleMap.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    String title, snippet;
    boolean draggable;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    /**
     * The icon is ignored in this stub, unlike the real MarkerOptions, which keeps it.
     */
    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }
}
