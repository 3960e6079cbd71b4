// Stand-in for com.amap.api.trace.LBSTraceClient of the AMap trace SDK (in com.amap.api:3dmap), whose
// correction is an AMap server call that can't be had here: the given track is handed back as the
// corrected one.
package com.amap.api.trace;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class LBSTraceClient {
    /** A stretch between two fixes slower than this (m/s) counts as standing. */
    static final double STANDING_SPEED = 0.5;

    private static LBSTraceClient instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private LBSTraceClient() {
    }

    public static synchronized LBSTraceClient getInstance(Context context) {
        if (instance == null) {
            instance = new LBSTraceClient();
        }
        return instance;
    }

    /**
     * Reports on the main looper, for lineId: onTraceProcessing and onFinished with the fixes as
     * points (coordinates taken as given), the track's great-circle length in metres and its
     * standing time in seconds; or onRequestFailed for an empty track. The list is copied at once.
     */
    public void queryProcessedTrace(final int lineId, List<TraceLocation> locations, int coordinateType,
                                    final TraceListener listener) {
        final List<TraceLocation> track = locations == null ? new ArrayList<TraceLocation>() : new ArrayList<>(locations);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (track.isEmpty()) {
                    listener.onRequestFailed(lineId, "no trace points");
                    return;
                }
                List<LatLng> points = new ArrayList<>();
                double distance = 0;
                long standingMillis = 0;
                for (int i = 0; i < track.size(); i++) {
                    TraceLocation location = track.get(i);
                    points.add(new LatLng(location.getLatitude(), location.getLongitude()));
                    if (i > 0) {
                        TraceLocation previous = track.get(i - 1);
                        double step = AMapUtils.calculateLineDistance(points.get(i - 1), points.get(i));
                        long millis = location.getTime() - previous.getTime();
                        distance += step;
                        if (millis > 0 && step / (millis / 1000.0) < STANDING_SPEED) {
                            standingMillis += millis;
                        }
                    }
                }
                listener.onTraceProcessing(lineId, 0, points);
                listener.onFinished(lineId, points, (int) Math.round(distance), (int) (standingMillis / 1000));
            }
        });
    }
}
