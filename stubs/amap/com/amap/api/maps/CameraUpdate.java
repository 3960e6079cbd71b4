// Stand-in for com.amap.api.maps.CameraUpdate of the AMap 3D map SDK (com.amap.api:3dmap).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/** One change of the camera, applied by AMap.moveCamera. */
public final class CameraUpdate {
    final LatLng target;        // new centre, or null to keep it
    final Float zoom;           // new zoom, or null to keep it
    final LatLngBounds bounds;  // bounds to fit into the view, or null
    final int padding;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The camera after this change, for a map view of the given size in pixels. */
    CameraPosition apply(CameraPosition camera, int width, int height) {
        LatLng newTarget = target != null ? target : camera.target;
        float newZoom = zoom != null ? zoom : camera.zoom;
        if (bounds != null) {
            double x1 = Projection.worldX(bounds.southwest.longitude);
            double x2 = Projection.worldX(bounds.northeast.longitude);
            double y1 = Projection.worldY(bounds.northeast.latitude);
            double y2 = Projection.worldY(bounds.southwest.latitude);
            newTarget = Projection.toLatLng((x1 + x2) / 2, (y1 + y2) / 2);
            if (width > 0 && height > 0) {
                double fitX = Math.max(1, width - 2 * padding) / Math.max(x2 - x1, 1e-12);
                double fitY = Math.max(1, height - 2 * padding) / Math.max(y2 - y1, 1e-12);
                newZoom = (float) (Math.log(Math.min(fitX, fitY) / Projection.TILE_SIZE) / Math.log(2));
            }
        }
        newZoom = Math.max(AMap.MIN_ZOOM, Math.min(AMap.MAX_ZOOM, newZoom));
        return new CameraPosition(newTarget, newZoom, camera.tilt, camera.bearing);
    }
}
