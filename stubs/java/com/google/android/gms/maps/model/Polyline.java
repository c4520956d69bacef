// Stand-in for Google Maps (a renderer, not served): a model class; see com.google.android.gms.maps.GoogleMap.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> points;

    public Polyline(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    /** A new ArrayList of the points, as the real map gives. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }
}
