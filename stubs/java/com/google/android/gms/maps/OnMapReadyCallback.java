// Stand-in for Google Maps (a renderer, not served): keeps the map's state and draws nothing; see GoogleMap.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
