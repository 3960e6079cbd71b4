/*
 * Runs a live dog-walk recording screen: it draws the walk on a map, times it, and saves and
 * uploads the result when the walk ends. A repeating 5-second alarm restarts a location service;
 * that service's broadcasts reach handleLocation, which appends each fix to walkRecord and both
 * polylines and updates the kilometer text. Every 30 points, the buffered trace is sent for
 * correction, and the corrected distances build up in overlays. Pausing or finishing replaces one
 * local database record and asks for a corrected route. Finishing then draws a thumbnail map,
 * screenshots it after a one-second delay, uploads the image and commits the walk before opening
 * the detail screen.
 */
package cn.org.nordevia.fast.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.activity.BaseActivity;
import app.cache.PreferenceCache;
import app.device.AppConstants;
import app.device.AppUtils;
import cn.org.nordevia.fast.network.LiveNetworkMonitor;
import app.device.DeviceUtils;
import app.device.FontUtils;
import app.device.ToastHelper;
import app.dialog2.RetryDiscardDialog;
import app.trace.LocationUtils;
import app.trace.TraceRecord;
import app.trace.TraceRecordCommitter;

import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.map.RecordActivity;
import cn.org.nordevia.fast.model.Pet;
import cn.org.nordevia.fast.model.PetRecordToCommit;
import cn.org.nordevia.fast.model.SeaBluetoothDevice;
import cn.org.nordevia.fast.network.NetConstants;
import cn.org.nordevia.fast.network.RequestAPI;
import cn.org.nordevia.fast.network.ResponseBaseModel;
import cn.org.nordevia.fast.service.MyDogLocationService;
import cn.org.nordevia.fast.service.ScanBluetoothDevicesService;
import cn.org.nordevia.fast.ui.widget.LongPressDeleteWidget;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.trace.LBSTraceClient;
import com.amap.api.trace.TraceListener;
import com.amap.api.trace.TraceLocation;
import com.amap.api.trace.TraceOverlay;
import com.autonavi.base.amap.mapcore.FileUtil;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The activity is its own listener for trace-correction results, clicks, the long-press finish
 * widget and the retry/discard dialog, so all these callbacks share the fields below.
 */
public class WalkDogStartMapActivity extends BaseActivity implements TraceListener, View.OnClickListener, LongPressDeleteWidget.OnLongPressListener, RetryDiscardDialog.RetryDiscardListener {

    public static final String TAG = "WalkDogStartMapActivity";

    /**
     * These values are passed as the lineId of each trace-correction query, and onFinished uses
     * them to tell a 30-point segment result from a whole-route result.
     */
    public static final int TRACE_TYPE_SEGMENT = 1;
    public static final int TRACE_TYPE_ROUTE = 2;

    /**
     * debugText and screenshotDebugText are both bound to the same view in onCreate, so screenshot
     * messages land in that one text view.
     */
    public TextView debugText, locationInfoText, debugScanBleText, screenshotDebugText;


    public Pet pet;
    public PreferenceCache preferenceCache;
    public MapView mapView;
    public ImageView backImage, mapTypeImage;
    public TextView titleText;
    public LinearLayout switchMapLayout;
    public LinearLayout pauseLayout;
    public LinearLayout pausedLayout;
    public LinearLayout continueLayout;
    public LongPressDeleteWidget longPressDeleteWidget;
    public Button finishButton;
    public TextView kilometerText;
    public Chronometer chronometer;
    public TextView detailDurationText;
    public View mapModeView;
    public TextView mapModeKilometerText;
    public TextView mapModeDurationText;
    public FrameLayout closeMapLayout;
    /*------ for thumb map view ------*/
    public MapView thumbMapView;
    public AMap aMap;
    public AMap thumbAMap;
    public PolylineOptions pathPolylineOptions;
    public Polyline pathPolyline;
    public PolylineOptions routePolylineOptions;
    public Polyline routePolyline;
    public TraceRecord walkRecord;
    public long startTime, endTime;
    public TraceRecordCommitter recordCommitter;
    public TraceOverlay currentOverlay;
    public TextView showAllDistanceText;
    public Marker marker;

    public LocationManager locationManager;


    /**
     * This collects screenshot failure messages across attempts and is shown whole each time a
     * null bitmap is reported.
     */
    public StringBuffer screenshotLog = new StringBuffer();

    /**
     * Two fixed decimals with a decimal point in every language, used for every kilometer value
     * shown, parsed and sent.
     */
    public DecimalFormat distanceFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.CHINA));
    /**
     * Walk duration in whole seconds, increased by each chronometer tick, adjusted on resume and
     * used as the record's time and to derive its start time.
     */
    public int elapsedSeconds = 0;

    /**
     * When the scanning service reports that it was destroyed, this receiver restarts it with the
     * action it was running, so scanning continues during the walk.
     */
    public BroadcastReceiver bleScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<SeaBluetoothDevice> bleDevices = intent.getParcelableArrayListExtra("scan_bio_tag");
            if (bleDevices != null && !bleDevices.isEmpty()) {
                String scanBLEInfo = "";
                scanBLEInfo = scanBLEInfo + " || BLE_COUNT : " + bleDevices.size();
                scanBLEInfo = scanBLEInfo + " || rssi : " + bleDevices.get(0).getRssi();
            }
            boolean scanServiceDestroy = intent.getBooleanExtra("is_destroy", false);
            if (scanServiceDestroy) {
                Log.e(TAG, "restart scan service!!!");
                String currentAction = intent.getStringExtra("service_current_action");
                dispatchServiceAction(WalkDogStartMapActivity.this, currentAction);
            }
        }
    };

    /**
     * Receives the location service's background broadcasts, shows their text result and feeds the
     * attached fix into handleLocation.
     */
    public BroadcastReceiver backgroundLocationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Fixes are dropped until the satellite count from gpsStatusListener is above
            // AppConstants.mapType, so nothing is recorded before the first satellite-status event
            // raises it.
            if (usedSatelliteCount <= AppConstants.mapType) {
                return;
            }
            if (!intent.getAction().equals("location_in_background")) {
                return;
            }
            String result = intent.getStringExtra("result");
            if (result != null && !result.trim().equals("")) {
                locationInfoText.setText(result);
            }
            AMapLocation location = intent.getParcelableExtra("location_result");
            if (location != null) {
                handleLocationFor(WalkDogStartMapActivity.this, location);
            }
        }
    };

    /**
     * The order matters: onRequestPermissionsResult reads coarse from grantResults[0] and fine
     * from grantResults[1].
     */
    public String[] locationPermissions = new String[]{
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION"
    };

    /**
     * On Android 10 and later initMap swaps this array in, which adds background location as a
     * third entry after the two indexes that are checked.
     */
    public String[] backgroundLocationPermissions = new String[]{
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_BACKGROUND_LOCATION"
    };

    /**
     * Running sum of the corrected distances from segment results; onFinished adds to it but
     * nothing in this class reads it back.
     */
    public int accumulatedDistance = 0;

    /**
     * Raw points waiting for the next segment correction; trimTraceLocations empties it except for
     * the last point.
     */
    public List<TraceLocation> traceLocations = new ArrayList<>();
    /**
     * Closed overlays whose distances getTotalDistance adds up; pauseRecording and onRequestFailed
     * each append the current overlay before replacing it.
     */
    public List<TraceOverlay> traceOverlays = new ArrayList<>();
    public List<AMapLocation> locations = new ArrayList<>();
    /**
     * Batch size for segment correction: a batch goes out once traceLocations holds 30 points.
     */
    public int pathPointLimit = 30;


    /**
     * Handles the delayed message posted by finishing, so the save starts on the main thread about
     * a second after the thumbnail map is drawn.
     */
    public Handler finishHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            WalkDogStartMapActivity.triggerSaveWalkRecord(WalkDogStartMapActivity.this);
        }
    };

    /**
     * Row id of this walk's local record, or -1 while none has been committed; saveWalkRecord
     * closes the screen without uploading when it is still -1.
     */
    public long recordId = -1;

    /**
     * Listens to the platform GPS status and, on each satellite-status event, counts satellites
     * used in the current fix.
     */
    public GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
        public void onGpsStatusChanged(int event) {
            switch (event) {
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    //第一次定位
                    break;
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    //卫星状态改变
                    try {
                        GpsStatus gpsStatus = locationManager.getGpsStatus(null);
                        //获取当前状态
                        int maxSatellites = gpsStatus.getMaxSatellites();
                        Iterator<GpsSatellite> iters = gpsStatus.getSatellites().iterator();
                        int count = 0;
                        // The index limit stops after at most maxSatellites + 1 satellites even if
                        // the iterator has more.
                        for (int index = 0; iters.hasNext() && index <= maxSatellites; index++) {
                            GpsSatellite s = iters.next();
                            if (s.usedInFix()) {
                                count++;
                            }
                        }
                        // The stored count gates backgroundLocationReceiver; the icon update picks
                        // the signal image.
                        usedSatelliteCount = count;
                        updateGpsStatusIcon(WalkDogStartMapActivity.this, count);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case GpsStatus.GPS_EVENT_STARTED:
                    //定位启动
                    break;
                case GpsStatus.GPS_EVENT_STOPPED:
                    //定位结束
                    break;
            }
        }
    };

    /**
     * Written only by gpsStatusListener; it stays 0 until the first satellite-status event.
     */
    public int usedSatelliteCount;
    public LocationClockReceiver locationClockReceiver = new LocationClockReceiver();
    /**
     * Kept so onDestroy can cancel the same repeating alarm it was scheduled with.
     */
    public PendingIntent locationClockIntent;

    /**
     * These static forwarders let the receivers, handler and callbacks defined inside the class
     * call the private instance methods of a given activity.
     */
    public static void triggerSaveWalkRecord(WalkDogStartMapActivity activity) {
        activity.saveWalkRecord();
    }

    public static void uploadThenCommit(WalkDogStartMapActivity activity, Context context, String filePath, Pet pet, PetRecordToCommit record) {
        activity.uploadPathImage(context, filePath, pet, record);
    }

    public static void commitWalkingRecordFor(WalkDogStartMapActivity activity, Pet pet, PetRecordToCommit record) {
        activity.commitWalkingRecord(pet, record);
    }

    public static void updateGpsStatusIcon(WalkDogStartMapActivity activity, int count) {
        activity.updateGpsIcon(count);
    }

    public static void dispatchServiceAction(WalkDogStartMapActivity activity, String currentAction) {
        activity.handleServiceAction(currentAction);
    }

    public static void handleLocationFor(WalkDogStartMapActivity activity, AMapLocation location) {
        activity.handleLocation(location);
    }

    /**
     * Builds the record to upload from the on-screen kilometers and elapsed seconds, then starts
     * the screenshot, upload and commit chain. Scanning stops first on every path.
     */
    private void saveWalkRecord() {
        ScanBluetoothDevicesService.stopActionScanBle(getApplicationContext());
        // A walk with no committed local record has nothing to save, so the screen simply closes.
        if (recordId <= -1) {
            finish();
        } else {
            if (pet == null) {
                return;
            }
            // kilometerText holds a "0.00"-style string written with a decimal point, so it
            // parses. A walk shown as "0.00" closes the screen without uploading.
            if (Float.valueOf(kilometerText.getText().toString()) <= 0.0f) {
                finish();
                return;
            }
            PetRecordToCommit record = new PetRecordToCommit();
            record.setMileAge(kilometerText.getText().toString());
            record.setStatus(0);
            record.setTime(elapsedSeconds);
            record.setTrace(serializeLocations(walkRecord.getLocations()));
            // Times are Unix seconds and the start is derived, not stored; for example, an end at
            // 1,700,000,000 with 1,800 elapsed seconds gives a start of 1,699,998,200.
            long currentSeconds = System.currentTimeMillis() / 1000;
            record.setEndAt(String.valueOf(currentSeconds));
            record.setStartAt(String.valueOf(currentSeconds - elapsedSeconds));
            takeMapScreenshot(WalkDogStartMapActivity.this, pet, record);
        }
    }

    /**
     * Adds straight-line distances between consecutive fixes in meters. One point gives 0 and an
     * empty or null list gives 0; for example, fixes A, B, C give |AB| + |BC|.
     */
    private float calculateDistance(List<AMapLocation> locations) {
        float total = 0.0f;
        if (locations != null && locations.size() != 0) {
            for (int index = 0; index < locations.size() - 1; index++) {
                AMapLocation first = locations.get(index);
                AMapLocation second = locations.get(index + 1);
                total += AMapUtils.calculateLineDistance(new LatLng(first.getLatitude(), first.getLongitude()),
                        new LatLng(second.getLatitude(), second.getLongitude()));
            }
        }
        return total;
    }

    /**
     * Elapsed time from startTime to endTime in seconds as a float string; for example, 90,500 ms
     * gives "90.5".
     */
    private String getDurationString() {
        return String.valueOf((endTime - startTime) / 1000f);
    }

    /**
     * Divides the meter distance by the elapsed milliseconds between startTime and endTime, and
     * returns the raw float as text.
     */
    private String formatAverageSpeed(float distance) {
        return String.valueOf(distance / (endTime - startTime));
    }

    /**
     * Screenshots the thumbnail map, saves it as a PNG in the cache folder and hands the file on
     * for upload; the record arrives here with status 0 and no image.
     */
    private void takeMapScreenshot(Context context, Pet walkedPet, PetRecordToCommit walkedPetRecord) {

        thumbMapView.getMap().getMapScreenShot(new AMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {
            }

            @Override
            public void onMapScreenShot(Bitmap bitmap, int status) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                if (null == bitmap) {
                    screenshotLog.append("bitmap is null! | ");
                    screenshotDebugText.setText(screenshotLog);
                    return;
                }
                // The screenshot is cropped from its top-left corner to the thumbnail view's size.
                Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, 0, 0, thumbMapView.getWidth(), thumbMapView.getHeight());

                // Each image is written to the app's cache folder, which needs no permission, with a
                // second-resolution timestamp name and deleted only after a successful upload.
                String picFullName = getCacheDir() + "/test_" + sdf.format(new Date()) + ".png";
                try {
                    FileOutputStream fos = new FileOutputStream(picFullName);
                    boolean compressed = croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    try {
                        fos.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    StringBuffer buffer = new StringBuffer();
                    if (compressed) {
                        buffer.append("截屏成功 ");
                    } else {
                        buffer.append("截屏失败 ");
                    }
                    // A nonzero status from the map means rendering had finished when the image
                    // was taken.
                    if (status != 0) {
                        buffer.append("地图渲染完成，截屏无网格");
                    } else {
                        buffer.append("地图未渲染完成，截屏有网格");
                    }

                    // The upload runs whether or not compression succeeded; only a file that
                    // cannot be opened stops the chain here.
                    uploadThenCommit(WalkDogStartMapActivity.this, context, picFullName, walkedPet, walkedPetRecord);


                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * One point becomes six comma-separated fields: latitude, longitude, provider, time, speed and
     * bearing.
     */
    private String serializeLocation(AMapLocation l) {
        return new StringBuffer()
                .append(l.getLatitude())
                .append(",")
                .append(l.getLongitude())
                .append(",")
                .append(l.getProvider())
                .append(",")
                .append(l.getTime())
                .append(",")
                .append(l.getSpeed())
                .append(",")
                .append(l.getBearing())
                .toString();
    }

    /**
     * Joins points with ";" and removes the final separator; for example, two points give "p1;p2".
     * A null or empty list gives an empty string.
     */
    private String serializeLocations(List<AMapLocation> locations) {
        if (locations == null || locations.size() == 0) {
            return "";
        }
        StringBuffer buffer = new StringBuffer();
        for (int index = 0; index < locations.size(); index++) {
            buffer.append(serializeLocation(locations.get(index))).append(";");
        }
        String pointsString = buffer.toString();
        return pointsString.substring(0, pointsString.length() - 1);
    }

    /**
     * Uploads the screenshot file. On success it stores the returned URL on the record, marks it
     * status 1 and commits it; any failure stops the chain with a toast or the no-network dialog.
     */
    private void uploadPathImage(final Context context, String filePath, final Pet walkedPet, final PetRecordToCommit walkedPetRecord) {

        RequestAPI.uploadPathImage(context, filePath, new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.code() != NetConstants.RST_HTTP_OK) {
                    new ToastHelper(context).show(response.message());
                    return;
                }
                ResponseBaseModel r = (ResponseBaseModel) response.body();
                if (r == null) {
                    new ToastHelper(context).show("Can not get the RESTful response, please contact developer to debug.");
                    return;
                }
                if (r.getCode() != NetConstants.RST_OK) {
                    new ToastHelper(context).show(r.getMessage());
                    return;
                }
                String fileUrl = (String) r.getData();


                // The local image is deleted only after the server accepted it, so a failed upload
                // leaves the file in the cache.
                FileUtil.deleteFile(new File(filePath));

                walkedPetRecord.setImage(fileUrl);
                // Status moves from 0 to 1 only once the record carries an uploaded image URL.
                walkedPetRecord.setStatus(1);

                commitWalkingRecord(walkedPet, walkedPetRecord);
            }

            @Override
            public void onFailure(Call call, Throwable throwable) {
                throwable.printStackTrace();
                showNoNetworkDialog();
            }
        });

    }

    /**
     * Posts the walk to the pet's record endpoint. On success it opens the detail screen with the
     * server's record uuid and the local recordId, then closes this screen.
     */
    private void commitWalkingRecord(final Pet walkedPet, final PetRecordToCommit walkedPetRecord) {
        String path = "api/v1/dog/" + walkedPet.getUuid() + "/record";
        // The finish button, disabled when finishing starts, is enabled again as soon as the
        // commit is sent.
        finishButton.setEnabled(true);
        RequestAPI.commitWalkingPathRecord(WalkDogStartMapActivity.this, path, walkedPetRecord, new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.code() != NetConstants.RST_HTTP_OK) {
                    new ToastHelper(WalkDogStartMapActivity.this).show(response.message());
                    return;
                }
                ResponseBaseModel r = (ResponseBaseModel) response.body();
                if (r == null) {
                    new ToastHelper(WalkDogStartMapActivity.this).show("Can not get the RESTful response, please contact developer to debug.");
                    return;
                }
                if (r.getCode() != NetConstants.RST_OK) {
                    // An expired-identity code logs the user out before the server message is
                    // shown.
                    if (r.getCode() == NetConstants.RST_HTTP_IDENTIFY_EXPIRED) {
                        logoutAndOpenLogin();
                    }
                    new ToastHelper(WalkDogStartMapActivity.this).show(r.getMessage());
                    return;
                }
                JsonObject walkedPetRecordId = (JsonObject) r.getData();
                if (walkedPetRecordId == null) {
                    new ToastHelper(WalkDogStartMapActivity.this).show(R.string.no_data);
                    return;
                }
                Intent intent = new Intent(WalkDogStartMapActivity.this, WalkedDogDetailActivity.class);
                intent.putExtra("walked_pet_uuid", walkedPet.getUuid());
                intent.putExtra("record_id", recordId);
                // The response data must be a JSON object with a "uuid" member for the detail
                // screen to get the server record id.
                intent.putExtra("pet_walked_record_id", walkedPetRecordId.get("uuid").getAsString());
                intent.putExtra("pet_walked_one_record_to_commit", walkedPetRecord);

                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(Call call, Throwable throwable) {
                throwable.printStackTrace();
                showNoNetworkDialog();
            }
        });

    }


    /**
     * The thumbnail is made visible before the check, so an empty walk still reveals it; false
     * tells the caller to close the screen instead of saving.
     */
    private boolean showThumbMap(List<AMapLocation> locations) {
        thumbMapView.setVisibility(View.VISIBLE);
        if (locations == null || locations.isEmpty()) {
            return false;
        }
        int n = locations.size();
        AMapLocation startPoint = locations.get(0);
        AMapLocation endPoint = locations.get(n - 1);

        if (locations == null || startPoint == null || endPoint == null) {
            return false;
        }
        return showThumbRoute(LocationUtils.toLatLngs(locations));
    }

    /**
     * Redraws the thumbnail with the route line, one marker each at the first and last points, and
     * a camera fitted to all points with edge padding. Any exception, such as an empty point list,
     * gives false.
     */
    private boolean showThumbRoute(List<LatLng> points) {
        try {
            thumbAMap.clear();
            // 获取轨迹坐标点
            thumbAMap.addPolyline(new PolylineOptions()
                    .color(getResources().getColor(R.color.colorPrimary))
                    .width(getResources().getDimension(R.dimen.route_path_width))
                    .lineCapType(PolylineOptions.LineCapType.LineCapRound)
                    .lineJoinType(PolylineOptions.LineJoinType.LineJoinRound)
                    .addAll(points));
            thumbAMap.addMarker(new MarkerOptions()
                    .position(points.get(0))
                    .icon(BitmapDescriptorFactory.fromBitmap(drawableToBitmap(getResources().getDrawable(R.drawable.marker_map_thumb_start_or_end_point, null)))));
            thumbAMap.addMarker(new MarkerOptions()
                    .position(points.get(points.size() - 1))
                    .icon(BitmapDescriptorFactory.fromBitmap(drawableToBitmap(getResources().getDrawable(R.drawable.marker_map_thumb_start_or_end_point, null)))));
            // Fitting the bounds frames the whole walk before the screenshot, whatever the zoom
            // level set in initThumbMap.
            thumbAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(computeBounds(points), getResources().getDimensionPixelSize(R.dimen.path_to_edge_padding)));
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Draws the drawable into a bitmap 4 pixels wider and taller than its intrinsic size. An
     * opaque drawable uses RGB_565 and any other uses ARGB_8888.
     */
    public static final Bitmap drawableToBitmap(Drawable drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(w+4, h+4, config);
        Canvas canvas = new Canvas(bitmap);
        // The bounds are inset by 2 from the intrinsic size, not the bitmap size; for example, a
        // 40x40 icon gets a 44x44 bitmap and is drawn in the box from (2,2) to (38,38).
        drawable.setBounds(2, 2, drawable.getIntrinsicWidth()-2, drawable.getIntrinsicHeight()-2);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Includes every point in a bounds builder; a null list builds from an empty builder.
     */
    private LatLngBounds computeBounds(List<LatLng> points) {
        LatLngBounds.Builder b = LatLngBounds.builder();
        if (points == null) {
            return b.build();
        }
        for (int i = 0; i < points.size(); i++) {
            b.include(points.get(i));
        }
        return b.build();
    }

    /**
     * Used for the record's end-time text; for example, 0 ms in UTC would format as "1970-01-01
     * 00:00:00 " with two spaces in the middle and a trailing space.
     */
    @SuppressLint("SimpleDateFormat")
    private String formatDate(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss ");
        return sdf.format(new Date(time));
    }

    /**
     * Handles one fix: adds it to walkRecord and both polyline options, redraws the route, adds
     * the start marker on the first point, batches it for correction and refreshes the kilometer
     * text. Failed fixes are only logged.
     */
    private void handleLocation(AMapLocation location) {
        if (location == null) {
            return;
        }
        if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
            // Each good fix switches the location style type from the 4 set in initMap to 5.
            aMap.setMyLocationStyle(createLocationStyle(5));
            LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
            walkRecord.addLocation(location);
            pathPolylineOptions.add(point);
            routePolylineOptions.add(point);

            drawRoute();
            // routePolylineOptions is never cleared, so it holds one point only after the first
            // good fix and the start marker is added once; zIndex -1 keeps the marker under the
            // route.
            if (isSinglePoint(routePolylineOptions.getPoints())) {
                aMap.addMarker(new MarkerOptions()
                        .position(routePolylineOptions.getPoints().get(0))
                        .zIndex(-1)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_path_start)));
            }
            traceLocations.add(LocationUtils.toTraceLocation(location));

            // every pathPointLimit points go to the trace correction, whose distances make the total
            if (traceLocations.size() >= pathPointLimit) {
                trimTraceLocations();
            }

            // Kilometers shown come from the raw fixes, not the corrected trace; for example,
            // 1,234.5 m gives "1.23".
            String kilometer = distanceFormat.format(calculateDistance(walkRecord.getLocations()) / 1000.0);
            mapModeKilometerText.setText(kilometer);
            kilometerText.setText(kilometer);
        } else {
            //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
            Log.e("AmapErr", "AMap location failure. " + location.getErrorCode() + ": " + location.getErrorInfo());
        }
    }

    /**
     * True only for exactly one point; null and empty give false.
     */
    private boolean isSinglePoint(List<LatLng> points) {
        return points != null && !points.isEmpty() && points.size() == 1;
    }

    /**
     * Builds the blue-dot style with a 2000 ms interval, a custom icon, a transparent accuracy
     * circle and no stroke; only the type varies between callers.
     */
    private MyLocationStyle createLocationStyle(int type) {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(type);
        myLocationStyle.interval(2000);
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_navigation));
        myLocationStyle.radiusFillColor(getResources().getColor(android.R.color.transparent));
        myLocationStyle.strokeWidth(0f);
        return myLocationStyle;
    }

    /**
     * Binds the controls, sets this activity as their listener and starts the chronometer. It
     * shows the pet's standard duration only when a pet was passed in.
     */
    private void bindViews() {
        mapModeView = findViewById(R.id.viewWalkDogMapMode);
        switchMapLayout = findViewById(R.id.llayoutSwitchMap);
        switchMapLayout.setOnClickListener(this);
        pauseLayout = findViewById(R.id.llayoutPause);
        pauseLayout.setOnClickListener(this);
        pausedLayout = findViewById(R.id.llayoutPaused);
        continueLayout = findViewById(R.id.llayoutContinue);
        continueLayout.setOnClickListener(this);
        longPressDeleteWidget = findViewById(R.id.longPressDeleteWidget);
        longPressDeleteWidget.setOnLongPressEvent(this);
        finishButton = findViewById(R.id.mButtonFinish);
        finishButton.setOnClickListener(this);
        kilometerText = findViewById(R.id.textViewKilometer);
        detailDurationText = findViewById(R.id.textViewDetailDurationStandard);
        chronometer = findViewById(R.id.chronometer);
        FontUtils.applyFont(this, R.font.din_alternate_bold, chronometer);
        // The chronometer's own text is overwritten on each tick, so the displayed time always
        // comes from elapsedSeconds.
        chronometer.setText(AppUtils.formatDuration(elapsedSeconds));
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // A chronometer ticks about once a second, so each tick counts one second and
                // mirrors the text into the map-mode view.
                elapsedSeconds++;
                chronometer.setText(AppUtils.formatDuration(elapsedSeconds));
                mapModeDurationText.setText(chronometer.getText());
            }
        });
        chronometer.start();

        backImage = findViewById(R.id.imageBack);
        backImage.setVisibility(View.GONE);


        titleText = findViewById(R.id.textViewTitle);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(R.string.title_walking_dog);
        titleText.setTextColor(getResources().getColor(R.color.colorWhite));
        mapModeKilometerText = findViewById(R.id.textViewMapModeKilometer);
        mapModeDurationText = findViewById(R.id.textViewMapModeDuration);
        closeMapLayout = findViewById(R.id.frameLayoutCloseMap);
        closeMapLayout.setOnClickListener(this);
        mapTypeImage = findViewById(R.id.imageMapType);
        mapTypeImage.setOnClickListener(this);

        showAllDistanceText = findViewById(R.id.show_all_dis);
        if (pet != null) {
            detailDurationText.setText(AppUtils.formatDuration(pet.getStandardTime()));
        }

    }


    /**
     * Sets up the main map with a custom style from the app's data folder and hidden default
     * controls, then either requests location permission or attaches the GPS status listener.
     */
    private void initMap() {
        aMap = mapView.getMap();
        aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
        // Both style files are read from the app's private data directory root.
        String basePath = getApplicationInfo().dataDir + "/";
        aMap.setCustomMapStyle(new CustomMapStyleOptions()
                .setEnable(true)
                .setStyleDataPath(basePath + "style.data")
                .setStyleExtraPath(basePath + "style_extra.data"));
        aMap.setMyLocationStyle(createLocationStyle(4));
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setLogoBottomMargin(-150);
        aMap.setMyLocationEnabled(true);

        currentOverlay = new TraceOverlay(aMap);
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            // From Android 10 the request also asks for background location, because fixes keep
            // arriving through the background service.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                locationPermissions = backgroundLocationPermissions;
            }
            ActivityCompat.requestPermissions(this, locationPermissions, AppConstants.REQUEST_CODE_LOCATION);
        } else {
            // The GPS status listener is attached here when coarse location is already granted,
            // otherwise once the request grants it.
            locationManager.addGpsStatusListener(gpsStatusListener);
        }
    }

    /**
     * This must run before initMap, which may attach the GPS listener to locationManager.
     */
    private void initLocationManager() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Reads the pet to walk from the launching intent and closes the screen when none was sent.
     */
    private void readPetFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            pet = intent.getParcelableExtra("pet_to_walking");
            if (pet == null) {
                finish();
            }
        }
    }

    /**
     * pathPolylineOptions is a thin line for drawPath; routePolylineOptions uses the same width
     * and round caps and joins as the thumbnail route.
     */
    private void initPolylineOptions() {
        pathPolylineOptions = new PolylineOptions();
        pathPolylineOptions.width(6f);
        pathPolylineOptions.color(getResources().getColor(R.color.colorPrimaryDark));
        routePolylineOptions = new PolylineOptions();
        routePolylineOptions.width(getResources().getDimension(R.dimen.route_path_width));
        routePolylineOptions.color(getResources().getColor(R.color.colorPrimary));
        routePolylineOptions.lineCapType(PolylineOptions.LineCapType.LineCapRound);
        routePolylineOptions.lineJoinType(PolylineOptions.LineJoinType.LineJoinRound);
    }

    /**
     * Sets up the hidden thumbnail map that is screenshotted on finish: square at screen width,
     * with its own style files and all gestures off.
     */
    private void initThumbMap(Bundle savedInstanceState) {
        thumbMapView = findViewById(R.id.mapViewThumb);
        thumbMapView.onCreate(savedInstanceState);
        ViewGroup.LayoutParams layoutParams = thumbMapView.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        // The height equals the screen width, so the thumbnail and its cropped screenshot are
        // square.
        layoutParams.height = (int) DeviceUtils.screenWidth;
        thumbMapView.setLayoutParams(layoutParams);
        thumbMapView.setVisibility(View.INVISIBLE);
        if (thumbMapView != null) {
            thumbAMap = thumbMapView.getMap();
        }
        thumbAMap.moveCamera(CameraUpdateFactory.zoomTo(16));
        String basePath = getApplicationInfo().dataDir + "/";
        thumbAMap.setCustomMapStyle(new CustomMapStyleOptions()
                .setEnable(true)
                .setStyleDataPath(basePath + "style_thumb.data")
                .setStyleExtraPath(basePath + "style_extra_thumb.data"));
        thumbAMap.getUiSettings().setMyLocationButtonEnabled(false);
        thumbAMap.getUiSettings().setZoomControlsEnabled(false);
        thumbAMap.getUiSettings().setScrollGesturesEnabled(false);
        // Turning off all gestures includes scrolling, so the previous line has no further effect.
        thumbAMap.getUiSettings().setAllGesturesEnabled(false);
        thumbAMap.getUiSettings().setLogoBottomMargin(-150);
    }

    /**
     * Draws the thin path once it has at least two points, updating and showing the existing
     * polyline instead of adding another.
     */
    private void drawPath() {
        if (pathPolylineOptions.getPoints().size() > 1) {
            if (pathPolyline != null) {
                pathPolyline.setVisible(true);
                pathPolyline.setPoints(pathPolylineOptions.getPoints());
            } else {
                pathPolyline = aMap.addPolyline(pathPolylineOptions);
            }
        }
    }

    /**
     * Same rule for the route: nothing until two points, then one polyline whose points are
     * replaced on each call.
     */
    private void drawRoute() {
        if (routePolylineOptions.getPoints().size() > 1) {
            if (routePolyline != null) {
                routePolyline.setPoints(routePolylineOptions.getPoints());
            } else {
                routePolyline = aMap.addPolyline(routePolylineOptions);
            }
        }
    }


    /**
     * Listens for the location service's "location_in_background" broadcasts.
     */
    private void registerBackgroundReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("location_in_background");
        registerAppReceiver(backgroundLocationReceiver, intentFilter);
    }

    /**
     * Listens for the alarm's "LOCATION_CLOCK" broadcasts, which restart the location service.
     */
    private void registerLocationClock() {
        registerAppReceiver(locationClockReceiver, new IntentFilter("LOCATION_CLOCK"));
    }

    /**
     * From Android 13 the receiver is registered as not exported, so only broadcasts from this app
     * reach it; the return value is any matching sticky intent.
     */
    private Intent registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            return registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        return registerReceiver(receiver, filter);
    }

    private void unregisterLocationClock() {
        if (locationClockReceiver != null) {
            unregisterReceiver(locationClockReceiver);
        }
    }

    /**
     * Toggles the map-mode view with a 600 ms circular animation centered on targetView. It
     * shrinks and hides a visible view, or shows and grows a hidden one.
     */
    public void animateMapReveal(final View viewRevealing, View targetView) {
        int[] location = new int[2];
        targetView.getLocationOnScreen(location);
        int cx = location[0] + targetView.getWidth() / 2;
        int cy = location[1] + targetView.getHeight() / 2;
        int px = (int) DeviceUtils.screenWidth;
        int py = (int) DeviceUtils.screenHeight;
        // The radius exceeds the screen's larger side by 400 px so the circle covers every corner;
        // for example, 1080x2340 gives 2740.
        int finalRadius = Math.max(px, py) + 400;

        // When hiding, the view is set to GONE only after the shrink ends; when showing, it must
        // be VISIBLE before the grow starts.
        if (viewRevealing.getVisibility() == View.VISIBLE) {
            Animator anim = ViewAnimationUtils.createCircularReveal(viewRevealing, cx, cy, finalRadius, 0);
            anim.setDuration(600);
            anim.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    viewRevealing.setVisibility(View.GONE);
                }
            });
            anim.start();
            // The light status-bar flag is set at once when hiding, and cleared when the reveal
            // ends.
            setStatusBarColorWithLightFlag(this, android.R.color.transparent, true);
        } else {
            Animator anim = ViewAnimationUtils.createCircularReveal(viewRevealing, cx, cy, 0, finalRadius);
            anim.setDuration(600);
            anim.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    setStatusBarColorWithLightFlag(WalkDogStartMapActivity.this, android.R.color.transparent, false);
                }
            });
            viewRevealing.setVisibility(View.VISIBLE);
            anim.start();
        }
    }

    /**
     * Closes the current trace segment, requests a corrected whole route, rewrites the local
     * record and shows the total corrected distance so far.
     */
    private void pauseRecording() {
        // endTime is read by getDurationString and formatAverageSpeed inside submitPathRecord
        // below, so it must be set first.
        endTime = System.currentTimeMillis();
        traceOverlays.add(currentOverlay);
        // Later segments go to a fresh overlay, so a second pause does not count this one twice.
        currentOverlay = new TraceOverlay(aMap);
        // The result arrives in onFinished with lineId 2 and is shown on the route polyline.
        LBSTraceClient.getInstance(getApplicationContext()).queryProcessedTrace(TRACE_TYPE_ROUTE, LocationUtils.toTraceLocations(walkRecord.getLocations()), 1, this);// 轨迹纠偏
        // Every call replaces this walk's local record and overwrites recordId, so pausing and
        // then finishing keeps one record.
        submitPathRecord(walkRecord.getLocations(), walkRecord.getEndTime());
        showAllDistanceText.setText(distanceFormat.format((getTotalDistance()) / 1000.0) + "KM");
    }

    /**
     * Commits the walk to the local trace database with distance, duration, average speed and
     * serialized points. An empty list only shows a toast and leaves recordId unchanged.
     */
    public void submitPathRecord(List<AMapLocation> locations, String endTime) {
        if (locations == null || locations.isEmpty()) {
            new ToastHelper(WalkDogStartMapActivity.this).show("没有记录到路径");
            return;
        }

        recordCommitter = new TraceRecordCommitter(WalkDogStartMapActivity.this);
        recordCommitter.init();
        // The duration and speed use the startTime and endTime fields, not the passed endTime
        // string, which is stored as given.
        String duration = getDurationString();
        float distance = calculateDistance(locations);
        String averageSpeed = formatAverageSpeed(distance);
        String serializedLocations = serializeLocations(locations);
        AMapLocation firstLocation = locations.get(0);
        AMapLocation lastLocation = locations.get(locations.size() - 1);
        String serializedFirstLocation = serializeLocation(firstLocation);
        String serializedLastLocation = serializeLocation(lastLocation);

        // recordId is what saveWalkRecord checks and what is passed on to the detail screen.
        // The record an earlier pause of this walk committed is dropped first.
        recordCommitter.database.delete(TraceRecordCommitter.TABLE_RECORD, TraceRecordCommitter.KEY_ID + " = ?", new String[]{String.valueOf(recordId)});
        recordId = recordCommitter.commitRecord(String.valueOf(distance), duration, averageSpeed, serializedLocations, serializedFirstLocation, serializedLastLocation, endTime);
        recordCommitter.release();
    }

    /**
     * Adds the distances of closed overlays only; the current overlay's distance counts once it is
     * closed.
     */
    private int getTotalDistance() {
        int distance = 0;
        for (TraceOverlay overlay : traceOverlays) {
            distance += overlay.getDistance();
        }
        return distance;
    }

    /**
     * Clears the main map, creates a fresh TraceRecord and stamps startTime; its formatted time is
     * stored as the record's end-time text.
     */
    private void startNewRecord() {
        aMap.clear(true);
        if (walkRecord != null) {
            walkRecord = null;
        }
        walkRecord = new TraceRecord();
        startTime = System.currentTimeMillis();
        walkRecord.setEndTime(formatDate(startTime));
        showAllDistanceText.setText("总距离");
    }

    /**
     * Sends a copy of the batch for segment correction and keeps the last point, so the next batch
     * starts where this one ended. After the first 30 points, each further batch goes out after 29
     * new ones.
     */
    private void trimTraceLocations() {
        LBSTraceClient.getInstance(getApplicationContext()).queryProcessedTrace(TRACE_TYPE_SEGMENT, new ArrayList<>(this.traceLocations), 1, this);
        TraceLocation lastLocation = this.traceLocations.get(this.traceLocations.size() - 1);
        this.traceLocations.clear();
        this.traceLocations.add(lastLocation);
    }

    private void unregisterBackgroundReceiver() {
        if (backgroundLocationReceiver != null) {
            unregisterReceiver(backgroundLocationReceiver);
        }
    }

    /**
     * The order matters: views must exist before bindViews, locationManager before initMap,
     * polyline options before any fix arrives, and the record before the alarm starts the location
     * service.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColorWithLightFlag(WalkDogStartMapActivity.this, android.R.color.transparent, true);
        setContentView(R.layout.activity_start_walk_dog_info_mode);
        // This receiver is registered before the views are bound.
        registerAppReceiver(bleScanReceiver, new IntentFilter("cn.org.nordevia.fast.service.receiver"));

        debugText = findViewById(R.id.textViewDebug);
        locationInfoText = findViewById(R.id.textViewLocationInfo);
        debugScanBleText = findViewById(R.id.textViewDebugScanBLE);
        screenshotDebugText = findViewById(R.id.textViewDebug);
        mapView = findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
        
        preferenceCache = PreferenceCache.getInstance(WalkDogStartMapActivity.this);

        initLocationManager();

        // finish() does not stop onCreate, so the rest still runs with a null pet. bindViews and
        // saveWalkRecord both check for that.
        readPetFromIntent();

        bindViews();

        initMap();

        initPolylineOptions();
        //这里控制着地图大小
        initThumbMap(savedInstanceState);

        registerBackgroundReceiver();

        startNewRecord();

        // The alarm's first broadcast fires right away.
        scheduleLocationAlarm();

        registerLocationClock();
    }


    /**
     * Schedules a wake-up alarm every 5000 ms that broadcasts "LOCATION_CLOCK" only to this app's
     * package.
     */
    private void scheduleLocationAlarm() {
        Intent intent = new Intent("LOCATION_CLOCK");
        intent.setPackage(getPackageName());
        locationClockIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        AlarmManager locationClock = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        int interval = 5000;
        locationClock.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), interval, locationClockIntent);
    }


    /**
     * Undoes everything onCreate set up: the map views, all three receivers, the GPS listener and
     * the alarm. It also stops scanning and clears the saved chronometer state.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        thumbMapView.onDestroy();
        unregisterReceiver(bleScanReceiver);
        unregisterBackgroundReceiver();
        unregisterLocationClock();
        locationManager.removeGpsStatusListener(gpsStatusListener);
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(locationClockIntent);
        ScanBluetoothDevicesService.stopActionScanBle(WalkDogStartMapActivity.this);
        preferenceCache.clearChronometer();
    }

    @Override
    public void onTraceProcessing(int lineId, int index, List<LatLng> points) {

    }

    /**
     * Segment results add their corrected points and distance to the current overlay. Route
     * results replace the route polyline's points once it exists. Empty results change nothing.
     */
    @Override
    public void onFinished(int lineId, List<LatLng> linePoints, int distance, int waitingTime) {
        if (lineId == TRACE_TYPE_SEGMENT) {
            if (linePoints != null && linePoints.size() > 0) {
                currentOverlay.add(linePoints);
                accumulatedDistance += distance;
                currentOverlay.setDistance(currentOverlay.getDistance() + distance);
            }
        } else if (lineId == TRACE_TYPE_ROUTE) {
            if (linePoints != null && linePoints.size() > 0 && routePolyline != null) {
                // The route polyline shows the corrected points; routePolylineOptions keeps the
                // raw ones, which the next location draws again.
                routePolyline.setPoints(linePoints);
            }
        }
    }

    /**
     * A failed query closes the current overlay and starts a new one, so later segment results do
     * not join the failed batch.
     */
    @Override
    public void onRequestFailed(int lineId, String errInfo) {
        traceOverlays.add(currentOverlay);
        currentOverlay = new TraceOverlay(aMap);
    }

    /**
     * Saves the pause moment and elapsed seconds so onResume can add the time spent away.
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        thumbMapView.onPause();
        preferenceCache.setChronometerPauseTime(System.currentTimeMillis());
        preferenceCache.setChronometerTime(elapsedSeconds);
    }

    /**
     * Any refusal of coarse or fine location closes the screen; otherwise the GPS status listener
     * is attached.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == AppConstants.REQUEST_CODE_LOCATION) {
            boolean isCoarseLocationGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean isFineLocationGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            if (!isCoarseLocationGranted || !isFineLocationGranted) {
                finish();
            } else {
                locationManager.addGpsStatusListener(gpsStatusListener);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * If a pause time was saved, the elapsed seconds are rebuilt from it.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        thumbMapView.onResume();

        long pauseTime = preferenceCache.getChronometerPauseTime();
        if (pauseTime > 0) {
            updateElapsedTime(System.currentTimeMillis(), pauseTime, preferenceCache.getChronometerTime());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
        thumbMapView.onSaveInstanceState(outState);
    }

    public void startRecordActivity(View view) {
        Intent intent = new Intent(this, RecordActivity.class);
        startActivity(intent);
    }

    /**
     * Adds whole seconds since the pause to the saved count; for example, 600 saved seconds and a
     * 90,500 ms gap give 690. A zero or negative gap leaves elapsedSeconds unchanged.
     */
    private void updateElapsedTime(long currentTimeMills, long pauseTime, int defaultElapsedSeconds) {
        // The millisecond gap is cast to int, so it must stay within the int range.
        int elapsedMills = (int) (currentTimeMills - pauseTime);
        if (elapsedMills > 0) {
            elapsedSeconds = defaultElapsedSeconds + (elapsedMills / 1000);
            chronometer.setText(AppUtils.formatDuration(elapsedSeconds));
        }
    }

    /**
     * Routes the screen's buttons: map toggle, pause, continue, finish and map type.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // With no break, this case falls through, so the switch button hides the thumbnail and
            // then toggles the map view like the close button.
            case R.id.llayoutSwitchMap:
                thumbMapView.setVisibility(View.INVISIBLE);
            case R.id.frameLayoutCloseMap:
                animateMapReveal(mapModeView, switchMapLayout);
                break;
            case R.id.llayoutPause:
                pauseLayout.setVisibility(View.GONE);
                pausedLayout.setVisibility(View.VISIBLE);
                pauseRecording();
                chronometer.stop();
                break;
            case R.id.llayoutContinue:
                pauseLayout.setVisibility(View.VISIBLE);
                pausedLayout.setVisibility(View.GONE);
                chronometer.start();
                break;
            case R.id.mButtonFinish:
                // The button stays disabled on the no-network and empty-walk paths; only
                // commitWalkingRecord enables it again.
                finishButton.setText("结束中");
                finishButton.setEnabled(false);
                // Finishing without a connection shows the retry/discard dialog and neither pauses
                // nor saves.
                if (!new LiveNetworkMonitor(getApplicationContext()).isConnected()) {
                    showNoNetworkDialog();
                    return;
                }
                pauseRecording();
                chronometer.stop();
                // A walk with no points closes the screen without saving.
                if (!showThumbMap(walkRecord.getLocations())) {
                    finish();
                    return;
                }
                // The one-second delay gives the thumb map, just made visible and drawn by
                // showThumbMap, time to render before saveWalkRecord takes its screenshot.
                // The screenshot log reports a gridded image when rendering has not finished.
                finishHandler.sendEmptyMessageDelayed(0, 1000);
                break;
            case R.id.imageMapType:
                if (aMap.getMapType() == AMap.MAP_TYPE_NORMAL) {
                    aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                } else {
                    aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                }
                break;
        }
    }

    /**
     * Shows a dialog that stays open until the user chooses; a discard choice arrives in
     * onDiscard.
     */
    private void showNoNetworkDialog() {
        RetryDiscardDialog retryDiscardDialog = RetryDiscardDialog.newInstance("", getResources().getString(R.string.no_network));
        retryDiscardDialog.setAutoClose(false);
        retryDiscardDialog.setListener(WalkDogStartMapActivity.this);
        retryDiscardDialog.show(getSupportFragmentManager(), "cancel_order");
    }

    /**
     * A long press finishes like the finish button, with the same network check, empty-walk exit
     * and one-second delayed save, but leaves the button's text and state as they are.
     */
    @Override
    public void onLongPress() {
        if (!new LiveNetworkMonitor(getApplicationContext()).isConnected()) {
            showNoNetworkDialog();
            return;
        }
        pauseRecording();
        chronometer.stop();
        if (!showThumbMap(walkRecord.getLocations())) {
            finish();
            return;
        }
        finishHandler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public void onRetry() {

    }

    /**
     * Discarding stops the timer and closes the screen without saving anything.
     */
    @Override
    public void onDiscard() {
        chronometer.stop();
        finish();
    }


    /**
     * On each alarm broadcast it starts the location service, as a foreground service from Android
     * 8 on.
     */
    public class LocationClockReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("LOCATION_CLOCK")) {
                Log.e("ggb","--->>>   onReceive  LOCATION_CLOCK");
                Intent serviceIntent = new Intent(context, MyDogLocationService.class);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    context.startForegroundService(serviceIntent);
                } else {
                    context.startService(serviceIntent);
                }
            }
        }
    }

    /**
     * Sets both GPS icons. Fewer than 3 satellites pick GPS_SIGNAL_ICONS[count / 2], so 0 or 1 use
     * index 0 and 2 uses index 1; 3 or more use the full-signal icon.
     */
    private void updateGpsIcon(int usedSatelliteCount) {

        if (usedSatelliteCount < 3) {
            ImageView imageViewGPSStatus = findViewById(R.id.imageViewGPSStatus);
            imageViewGPSStatus.setImageResource(AppConstants.GPS_SIGNAL_ICONS[usedSatelliteCount / 2]);
            ImageView imageViewMapModeGPSStatus = findViewById(R.id.imageViewMapModeGPSStatus);
            imageViewMapModeGPSStatus.setImageResource(AppConstants.GPS_SIGNAL_ICONS[usedSatelliteCount / 2]);
        } else {
            ImageView imageViewGPSStatus = findViewById(R.id.imageViewGPSStatus);
            imageViewGPSStatus.setImageResource(R.drawable.ic_gps_single_3);
            ImageView imageViewMapModeGPSStatus = findViewById(R.id.imageViewMapModeGPSStatus);
            imageViewMapModeGPSStatus.setImageResource(R.drawable.ic_gps_single_3);
        }

    }


    /**
     * Restarts scanning by the given action: the locate action starts locating only, the scan
     * action starts scanning only, and any other non-empty action starts both. An empty action
     * does nothing.
     */
    private void handleServiceAction(String serviceAction) {
        if (TextUtils.isEmpty(serviceAction)) {
            return;
        }
        // Both scan calls use the pet's formatted MAC address and the "BIOTAG" value with the
        // shared scan duration.
        if ("cn.org.nordevia.fast.service.action.locate".equals(serviceAction)) {
            ScanBluetoothDevicesService.startLocate(getApplicationContext(), null, null);
        } else if ("cn.org.nordevia.fast.service.action.scan.ble".equals(serviceAction)) {
            ScanBluetoothDevicesService.startScanBle(getApplicationContext(), AppConstants.scanDurationMs, "BIOTAG", AppUtils.formatMacAddress(pet.getMacAddr()));
        } else {
            ScanBluetoothDevicesService.startBoth(getApplicationContext(), AppConstants.scanDurationMs, "BIOTAG", AppUtils.formatMacAddress(pet.getMacAddr()));
        }
    }


    @Override
    public void onBackPressed() {
        // Back navigation is disabled while walking.
    }
}
