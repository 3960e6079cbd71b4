// Stand-in for com.amap.api.maps.model.Polyline of the AMap 3D map SDK (com.amap.api:3dmap).
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A line as the map keeps it: a copy of its points, not drawn. */
public class Polyline {
    private volatile List<LatLng> points;
    private volatile boolean visible = true;
    final float width;
    final int color;
    final float zIndex;

    public Polyline(PolylineOptions options) {
        this.points = new ArrayList<>(options.getPoints());
        this.width = options.width;
        this.color = options.color;
        this.zIndex = options.zIndex;
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
