// Stand-in for com.amap.api.maps.model.Circle of the AMap 3D map SDK (com.amap.api:3dmap).
package com.amap.api.maps.model;

/** A circle (radius in metres) as the map keeps it, not drawn. May be changed from any thread. */
public final class Circle {
    private volatile LatLng center;
    private volatile double radius;
    final float strokeWidth;
    final int strokeColor;
    final int fillColor;

    public Circle(CircleOptions options) {
        this.center = options.center;
        this.radius = options.radius;
        this.strokeWidth = options.strokeWidth;
        this.strokeColor = options.strokeColor;
        this.fillColor = options.fillColor;
    }

    public final void setCenter(LatLng center) {
        this.center = center;
    }

    public final LatLng getCenter() {
        return center;
    }

    public final void setRadius(double radius) {
        this.radius = radius;
    }

    public final double getRadius() {
        return radius;
    }
}
