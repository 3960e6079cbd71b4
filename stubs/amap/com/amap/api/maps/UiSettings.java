// Stand-in for com.amap.api.maps.UiSettings of the AMap 3D map SDK (com.amap.api:3dmap).
package com.amap.api.maps;

/** The map's controls and gestures, kept as set (the plain map view has no controls or gestures). */
public final class UiSettings {
    boolean zoomControlsEnabled = true;
    boolean myLocationButtonEnabled;
    boolean scrollGesturesEnabled = true;
    boolean allGesturesEnabled = true;
    int logoBottomMargin;

    public final void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public final void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public final void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public final void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
        scrollGesturesEnabled = enabled;
    }

    public final void setLogoBottomMargin(int margin) {
        logoBottomMargin = margin;
    }
}
