// Stand-in for Google Maps (a renderer, not served): keeps the map's state and draws nothing; see GoogleMap.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public class Projection {
    /** The screen that the stand-in assumes, in pixels of a 256-pixel world tile. */
    private static final int WIDTH = 1080, HEIGHT = 1920;
    private final CameraPosition camera;

    Projection(CameraPosition camera) {
        this.camera = camera;
    }

    public VisibleRegion getVisibleRegion() {
        double degreesPerPixel = 360 / (256 * Math.pow(2, camera.zoom));
        double halfWidth = WIDTH / 2.0 * degreesPerPixel, halfHeight = HEIGHT / 2.0 * degreesPerPixel;
        LatLng target = camera.target;
        return new VisibleRegion(new LatLngBounds(new LatLng(target.latitude - halfHeight, target.longitude - halfWidth),
                new LatLng(target.latitude + halfHeight, target.longitude + halfWidth)));
    }
}
