// Stand-in for com.amap.api.maps.model.MyLocationStyle of the AMap 3D map SDK (com.amap.api:3dmap).
package com.amap.api.maps.model;

/** How the my-location layer would look; kept by the map, which draws no such layer. */
public class MyLocationStyle {
    int myLocationType = 1;
    long interval = 1000;
    BitmapDescriptor myLocationIcon;
    int radiusFillColor;
    float strokeWidth;

    public MyLocationStyle myLocationType(int type) {
        this.myLocationType = type;
        return this;
    }

    public MyLocationStyle interval(long interval) {
        this.interval = interval;
        return this;
    }

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        this.myLocationIcon = icon;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        this.radiusFillColor = color;
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }
}
