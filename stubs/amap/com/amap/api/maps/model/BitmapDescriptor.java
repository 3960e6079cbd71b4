// Stand-in for com.amap.api.maps.model.BitmapDescriptor of the AMap 3D map SDK (com.amap.api:3dmap).
package com.amap.api.maps.model;

import android.graphics.Bitmap;

/** An icon: the bitmap it was made from, or the drawable resource it names. */
public final class BitmapDescriptor {
    final Bitmap bitmap;
    final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }
}
