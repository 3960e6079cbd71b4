// Stand-in for com.amap.api.maps.model.CircleOptions of the AMap 3D map SDK (com.amap.api:3dmap).
package com.amap.api.maps.model;

public final class CircleOptions {
    LatLng center;
    double radius;
    float strokeWidth = 10f;
    int strokeColor = 0xFF000000;
    int fillColor;

    public final CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public final CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public final CircleOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public final CircleOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public final CircleOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }
}
