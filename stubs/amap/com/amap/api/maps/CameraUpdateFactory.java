// Stand-in for com.amap.api.maps.CameraUpdateFactory of the AMap 3D map SDK (com.amap.api:3dmap).
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, zoom, null, 0);
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate(target, null, null, 0);
    }

    public static CameraUpdate changeLatLng(LatLng target) {
        return new CameraUpdate(target, null, null, 0);
    }

    /** Centres the bounds and zooms so they fit in the view less padding pixels on each side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        if (bounds == null) {
            throw new IllegalArgumentException("bounds is null");
        }
        return new CameraUpdate(null, null, bounds, padding);
    }
}
