package jalledor.com.winrah.Wrapper;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

// Un train sur la carte : sa position, sa direction et le temps de la position
public class MyMarker implements ClusterItem {
    private final LatLng position;
    private final String direction;
    private final Long time;

    public MyMarker(LatLng position, String direction, Long time) {
        this.position = position;
        this.direction = direction;
        this.time = time;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getSnippet() {
        return direction;
    }

    public Long getTime() {
        return time;
    }
}
