// Stand-in for com.amap.api.maps.MapView of the AMap 3D map SDK (com.amap.api:3dmap): a plain
// FrameLayout that draws no map, holding the AMap that keeps what the code gives it.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    // Work that needs the view's size, run (posted) after the first layout that gives it one.
    private final List<Runnable> waitingForLayout = new ArrayList<>();
    private boolean hasSize;
    private AMap map;

    public MapView(Context context) {
        super(context);
        init();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (getBackground() == null) {
            // A light land colour, so that a screenshot shows a plain, opaque map area.
            setBackgroundColor(0xFFF2EFE9);
        }
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(this);
        }
        return map;
    }

    /** Nothing to restore: the plain view keeps no state of its own. */
    public final void onCreate(Bundle savedInstanceState) {
    }

    public final void onResume() {
    }

    public final void onPause() {
    }

    /** Drops the overlays and any work still waiting for a layout. */
    public final void onDestroy() {
        waitingForLayout.clear();
        if (map != null) {
            map.clear();
        }
    }

    public final void onSaveInstanceState(Bundle outState) {
    }

    void whenLaidOut(Runnable work) {
        if (hasSize && getWidth() > 0 && getHeight() > 0) {
            handler.post(work);
        } else {
            waitingForLayout.add(work);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        hasSize = right > left && bottom > top;
        if (hasSize) {
            for (Runnable work : waitingForLayout) {
                handler.post(work);
            }
            waitingForLayout.clear();
        }
    }
}
