// Stand-in for com.amap.api.trace.TraceOverlay of the AMap trace SDK (in com.amap.api:3dmap).
package com.amap.api.trace;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.LatLng;

import java.util.List;

/** A corrected track on the map: its points as one line, and the distance the code sets. */
public class TraceOverlay {
    private final AMap map;
    private final PolylineOptions options = new PolylineOptions();
    private Polyline polyline;
    private int distance;

    public TraceOverlay(AMap map) {
        this.map = map;
    }

    public void add(List<LatLng> points) {
        if (points == null || points.isEmpty()) {
            return;
        }
        options.addAll(points);
        if (polyline == null) {
            polyline = map.addPolyline(options);
        } else {
            polyline.setPoints(options.getPoints());
        }
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }
}
