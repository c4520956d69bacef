// Stand-in for Google Maps (a renderer, not served): keeps the map's state and draws nothing; see GoogleMap.
package com.google.android.gms.maps;

public class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
