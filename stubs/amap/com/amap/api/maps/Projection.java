// Stand-in for com.amap.api.maps.Projection of the AMap 3D map SDK (com.amap.api:3dmap).
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

/**
 * Plain Web-Mercator mapping: at zoom z the world is 256 * 2^z pixels wide, and the camera's target
 * sits at the centre of the map view. Bearing and tilt are not taken into account.
 */
public class Projection {
    static final double TILE_SIZE = 256;

    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    /** The point under the given pixel of the map view (view coordinates). */
    public LatLng fromScreenLocation(Point point) {
        CameraPosition camera = map.getCameraPosition();
        double scale = TILE_SIZE * Math.pow(2, camera.zoom);
        double x = worldX(camera.target.longitude) + (point.x - map.mapView.getWidth() / 2.0) / scale;
        double y = worldY(camera.target.latitude) + (point.y - map.mapView.getHeight() / 2.0) / scale;
        return toLatLng(x, y);
    }

    /** Longitude to a world x in [0, 1). */
    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude to a world y in [0, 1], north at 0. */
    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng toLatLng(double x, double y) {
        double n = Math.PI * (1 - 2 * y);
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), x * 360.0 - 180.0);
    }
}
