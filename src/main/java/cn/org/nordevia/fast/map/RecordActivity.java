/*
 * Loads every stored walk once in onCreate and lists them. A tap clears the map, draws that walk's
 * path, fits the camera to it and starts a TrackPlayer thread, which reports points back through
 * onPoint and onFinished. Only one player runs at a time, because replay and onDestroy stop the
 * previous one first. The MapView's lifecycle calls are forwarded from the activity's own
 * callbacks.
 */
package cn.org.nordevia.fast.map;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.activity.BaseActivity;
import app.trace.LocationUtils;
import app.trace.RecordAdapter;
import app.trace.TraceRecord;
import app.trace.TraceRecordCommitter;
import app.trace.TrackPlayer;

import cn.org.nordevia.fast.R;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the walks committed to the local store (TraceRecordCommitter). Tapping one draws its path
 * on the map and replays it with a moving marker.
 */
public class RecordActivity extends BaseActivity implements TrackPlayer.PlaybackListener {

    /**
     * Interval in milliseconds handed to TrackPlayer for each step of the replay.
     */
    public static final int PLAYBACK_INTERVAL_MS = 100;

    public MapView mapView;
    public AMap aMap;
    public ListView recordListView;
    public TextView emptyText;
    public RecordAdapter recordAdapter;
    public List<TraceRecord> records = new ArrayList<>();
    public TrackPlayer trackPlayer;
    public Marker playMarker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);

        mapView = findViewById(R.id.mMapViewRecord);
        // The MapView receives onCreate with the saved state before getMap is used.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();

        emptyText = findViewById(R.id.mTextViewRecordEmpty);
        recordListView = findViewById(R.id.mListViewRecord);
        // loadRecords runs before the adapter is made because it assigns a new list to records; an
        // adapter built earlier would keep the empty initial list.
        loadRecords();
        recordAdapter = new RecordAdapter(this, records);
        recordListView.setAdapter(recordAdapter);
        recordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes records directly because no header views are added, so position
                // 0 is the walk with the highest id.
                replay(records.get(position));
            }
        });
        emptyText.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The store is opened, read and closed in one go, so the activity holds no database connection
     * afterwards.
     */
    private void loadRecords() {
        TraceRecordCommitter committer = new TraceRecordCommitter(this);
        committer.init();
        records = committer.queryRecords();
        committer.release();
    }

    /**
     * Draws the whole path, then moves a marker from its first to its last point.
     */
    private void replay(TraceRecord record) {
        // The running player is stopped and the map cleared first, so a new tap never leaves an
        // old marker moving or an old path drawn.
        stopPlayer();
        aMap.clear();
        List<LatLng> points = LocationUtils.toLatLngs(record.getLocations());
        if (points.isEmpty()) {
            return;
        }
        aMap.addPolyline(new PolylineOptions()
                .color(getResources().getColor(R.color.colorPrimary))
                .width(getResources().getDimension(R.dimen.route_path_width))
                .addAll(points));
        playMarker = aMap.addMarker(new MarkerOptions()
                .position(points.get(0))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_navigation)));
        // With two or more points the camera fits their bounds plus padding. A single point is
        // only centred, which keeps the current zoom.
        if (points.size() > 1) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng point : points) {
                builder.include(point);
            }
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(),
                    getResources().getDimensionPixelSize(R.dimen.path_to_edge_padding)));
        } else {
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(points.get(0)));
        }

        // The player runs on its own thread; the field keeps it so stopPlayer can end it.
        trackPlayer = new TrackPlayer(points, PLAYBACK_INTERVAL_MS, this);
        new Thread(trackPlayer).start();
    }

    private void stopPlayer() {
        if (trackPlayer != null) {
            trackPlayer.stop();
            trackPlayer = null;
        }
    }

    @Override
    public void onPoint(LatLng point) {
        if (playMarker != null) {
            playMarker.setPosition(point);
        }
    }

    @Override
    public void onFinished() {
        // Clearing the field after the last point lets stopPlayer skip a player that has already
        // finished.
        trackPlayer = null;
    }

    public void back(View view) {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // The player is stopped before the map is destroyed, so no later callback moves the marker
        // on a destroyed map.
        stopPlayer();
        mapView.onDestroy();
        super.onDestroy();
    }
}
