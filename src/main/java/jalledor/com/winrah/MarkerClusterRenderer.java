package jalledor.com.winrah;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import jalledor.com.winrah.Wrapper.MyMarker;

// Dessine les trains et les groupes de trains sur la carte
public class MarkerClusterRenderer extends DefaultClusterRenderer<MyMarker> {

    public MarkerClusterRenderer(Context context, GoogleMap map, ClusterManager<MyMarker> clusterManager) {
        super(context, map, clusterManager);
    }
}
