// Stand-in for com.umeng.socialize.media.UMImage of the Umeng share SDK, which no registry serves.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

/** An image to share (kept; nothing here sends it anywhere). */
public class UMImage {
    private final Bitmap bitmap;

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
