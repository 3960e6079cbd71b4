// Stand-in for com.amap.api.trace.TraceListener of the AMap trace SDK (in com.amap.api:3dmap).
package com.amap.api.trace;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public interface TraceListener {
    void onRequestFailed(int lineId, String errorInfo);

    void onTraceProcessing(int lineId, int index, List<LatLng> points);

    /** distance in metres, waitingTime (standing time) in seconds. */
    void onFinished(int lineId, List<LatLng> points, int distance, int waitingTime);
}
