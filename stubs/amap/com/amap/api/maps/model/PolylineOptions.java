// Stand-in for com.amap.api.maps.model.PolylineOptions of the AMap 3D map SDK (com.amap.api:3dmap).
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    public enum LineCapType { LineCapButt, LineCapSquare, LineCapArrow, LineCapRound }

    public enum LineJoinType { LineJoinBevel, LineJoinMiter, LineJoinRound }

    private final List<LatLng> points = new ArrayList<>();
    float width = 10f;
    int color = 0xFF000000;
    float zIndex;
    LineCapType lineCapType = LineCapType.LineCapButt;
    LineJoinType lineJoinType = LineJoinType.LineJoinBevel;

    public final PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public final PolylineOptions addAll(Iterable<LatLng> newPoints) {
        for (LatLng point : newPoints) {
            points.add(point);
        }
        return this;
    }

    public final PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public final PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public final PolylineOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    /**
     * Cap and join types are stored but never read by Polyline, so unlike in AMap they change
     * nothing.
     */
    public final PolylineOptions lineCapType(LineCapType type) {
        this.lineCapType = type;
        return this;
    }

    public final PolylineOptions lineJoinType(LineJoinType type) {
        this.lineJoinType = type;
        return this;
    }

    /** The options' own list: adding to it adds to the options. */
    public final List<LatLng> getPoints() {
        return points;
    }
}
