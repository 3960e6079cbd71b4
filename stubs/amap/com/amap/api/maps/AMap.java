// Stand-in for com.amap.api.maps.AMap of the AMap 3D map SDK (com.amap.api:3dmap), whose native renderer
// can't run here: it keeps what it is given, draws nothing, and answers what the code reads back.
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners are called on the main looper: onMapLoaded once the map view has been laid out, a
 * screenshot once the view has a size, and camera changes after each moveCamera.
 */
public final class AMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_NIGHT = 3;

    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 20f;

    final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection = new Projection(this);
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    // Until the code moves it, the camera looks at the centre of Beijing.
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f, 0f, 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private CustomMapStyleOptions customMapStyle;
    private MyLocationStyle myLocationStyle;
    private boolean myLocationEnabled;
    private OnMapLoadedListener mapLoadedListener;
    private OnCameraChangeListener cameraChangeListener;

    AMap(MapView mapView) {
        this.mapView = mapView;
        mapView.whenLaidOut(new Runnable() {
            @Override
            public void run() {
                if (mapLoadedListener != null) {
                    mapLoadedListener.onMapLoaded();
                }
            }
        });
    }

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    /** A bounds fit waits until the view has a size; other changes apply at once. */
    public final void moveCamera(final CameraUpdate update) {
        if (update.bounds != null && (mapView.getWidth() == 0 || mapView.getHeight() == 0)) {
            mapView.whenLaidOut(new Runnable() {
                @Override
                public void run() {
                    moveCamera(update);
                }
            });
            return;
        }
        camera = update.apply(camera, mapView.getWidth(), mapView.getHeight());
        final CameraPosition moved = camera;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(moved);
                    cameraChangeListener.onCameraChangeFinish(moved);
                }
            }
        });
    }

    public final Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public final Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /** Removes every marker, line and circle. */
    public final void clear() {
        markers.clear();
        polylines.clear();
        circles.clear();
    }

    /** The my-location layer is not an overlay here, so keeping it changes nothing. */
    public final void clear(boolean isKeepMyLocationOverlay) {
        clear();
    }

    public final int getMapType() {
        return mapType;
    }

    public final void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public final void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    public final void setMyLocationStyle(MyLocationStyle style) {
        this.myLocationStyle = style;
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final Projection getProjection() {
        return projection;
    }

    public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.cameraChangeListener = listener;
    }

    public final void setOnMapLoadedListener(OnMapLoadedListener listener) {
        this.mapLoadedListener = listener;
    }

    /**
     * Answers with the map view drawn into a bitmap of its size (a plain view: no map tiles),
     * status 1, once the view has been laid out.
     */
    public final void getMapScreenShot(final OnMapScreenShotListener listener) {
        mapView.whenLaidOut(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888);
                mapView.draw(new Canvas(bitmap));
                listener.onMapScreenShot(bitmap);
                listener.onMapScreenShot(bitmap, 1);
            }
        });
    }

    public final void setCustomMapStyle(CustomMapStyleOptions options) {
        this.customMapStyle = options;
    }

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);

        void onMapScreenShot(Bitmap bitmap, int status);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }
}
