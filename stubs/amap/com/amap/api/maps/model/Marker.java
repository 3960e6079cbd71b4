// Stand-in for com.amap.api.maps.model.Marker of the AMap 3D map SDK (com.amap.api:3dmap).
package com.amap.api.maps.model;

/** A marker as the map keeps it: it is not drawn. */
public final class Marker {
    private volatile LatLng position;
    private volatile boolean visible = true;
    private volatile float rotateAngle;
    final BitmapDescriptor icon;
    final float zIndex;

    public Marker(MarkerOptions options) {
        this.position = options.position;
        this.icon = options.icon;
        this.zIndex = options.zIndex;
    }

    public final void setPosition(LatLng position) {
        this.position = position;
    }

    public final LatLng getPosition() {
        return position;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }
}
