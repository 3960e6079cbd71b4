// Stand-in for com.amap.api.maps.model.MarkerOptions of the AMap 3D map SDK (com.amap.api:3dmap).
package com.amap.api.maps.model;

public final class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;
    float anchorU = 0.5f;
    float anchorV = 1.0f;
    float zIndex;

    public final MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public final MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /**
     * Unlike AMap, the anchor is stored here but never read when the Marker is built.
     */
    public final MarkerOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    public final MarkerOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}
