/*
 * Shows the details of one finished dog walk on a map with its stats. The record comes either as a
 * parcel in the launching intent, or, when that is absent, from a server request sent once the map
 * has loaded. showWalkingRecord then fills the pet, mileage, duration, date and rating views,
 * parses the stored trace and draws it as a polyline with start and end markers, fitting the
 * camera to it. When the record is fetched, a finish sound plays; when that sound completes, an
 * overlay shows the shell count and a second sound plays. Lifecycle callbacks are forwarded to the
 * MapView, and readIntentExtras must run before initViews, because initViews displays any record
 * the intent carried.
 */
package cn.org.nordevia.fast.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import app.activity.BaseActivity;
import app.device.AnimationHelper;
import app.device.AppUtils;
import app.device.DeviceUtils;
import app.device.FontUtils;
import app.device.ToastHelper;
import app.trace.LocationUtils;

import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.model.Pet;
import cn.org.nordevia.fast.model.PetRecordToCommit;
import cn.org.nordevia.fast.model.PetRecordWithWalking;
import cn.org.nordevia.fast.network.NetConstants;
import cn.org.nordevia.fast.network.RequestAPI;
import cn.org.nordevia.fast.network.ResponseBaseModel;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.trace.TraceListener;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 遛狗详情页面
 */
public class WalkedDogDetailActivity
        extends BaseActivity
        implements AMap.OnMapLoadedListener, TraceListener, View.OnClickListener {
    public static final String TAG = "WalkedDogDetailActivity";
    /**
     * Read as a long into walkedRecordIdLong, defaulting to -1; the string id under
     * EXTRA_PET_WALKED_RECORD_ID is the one used in the request path.
     */
    public static final String EXTRA_RECORD_ID = "record_id";
    public static final String EXTRA_PET_UUID = "walked_pet_uuid";
    public static final String EXTRA_PET_WALKED_RECORD_ID = "pet_walked_record_id";
    public static final String EXTRA_RECORD_TO_COMMIT = "pet_walked_one_record_to_commit";

    /**
     * Posted by onMapLoaded; handleMessage answers it by fetching the record only if none is held
     * yet.
     */
    public static final int MSG_LOAD_RECORD = 2;
    public static final int DELAY_MS = 2000;

    // 地图相关
    public MapView mapView;
    public AMap aMap;
    public Marker routeStartMarker;
    public Marker routeEndMarker;
    public Marker unusedMarker;
    public Marker walkedStartMarker;
    public Marker walkedEndMarker;
    public Polyline routePolyline;
    public Polyline walkedPolyline;
    /**
     * Guards the one-time recentering in onCameraChangeFinish; once set, later camera moves are
     * left alone.
     */
    public boolean cameraHandled = false;
    public String petUuid;
    public String recordId;
    public long walkedRecordIdLong;
    /**
     * Route points converted from the record's stored trace, set by drawRouteFromLocations.
     */
    public List<LatLng> routeLatLngs;
    /**
     * Corrected trace points delivered to onFinished, read by getRouteBounds.
     */
    public List<LatLng> walkedLatLngs;
    // end of 地图相关

    public FrameLayout shareLayout;
    public FrameLayout petInfoLayout;
    public TextView kilometerText;
    public ImageView petAvatar;
    public TextView petNameText;
    public TextView dateText;
    public TextView durationText;
    public TextView durationStandardText;
    public TextView differenceText;
    public RatingBar walkRating;
    public RatingBar healthRating;
    public RatingBar activeRating;
    public FrameLayout finishedWalkingLayout;
    public ImageView finishedWalkingAnimView;
    public TextView shellCountText;
    public Button ensureButton;

    public MediaPlayer mediaPlayer;
    /**
     * Either parcelled in the intent under "pet_record_with_walking" or set from the server
     * response; while it is null, the map-loaded message triggers a fetch, and it is also what the
     * share screen receives.
     */
    public PetRecordWithWalking record;
    public PetRecordToCommit recordToCommit;

    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that creates the activity.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_LOAD_RECORD:
                    // Both identifiers must be non-empty and no record held; an activity opened
                    // with a parcelled record never sends a request, and a repeated map-loaded
                    // event after a successful fetch does nothing.
                    if (record == null && !TextUtils.isEmpty(petUuid) && !TextUtils.isEmpty(recordId))
                        loadWalkingRecord(WalkedDogDetailActivity.this, petUuid, recordId);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 计算纠偏后轨迹的经纬度范围
     */
    private LatLngBounds getRouteBounds() {
        // Same loop as buildBounds, but over walkedLatLngs, which only hold points after trace
        // correction has reported through onFinished.
        LatLngBounds.Builder builder = LatLngBounds.builder();

        if (walkedLatLngs == null) return builder.build();

        for (int i = 0; i < walkedLatLngs.size(); i++) {
            builder.include(walkedLatLngs.get(i));
        }

        return builder.build();
    }

    /**
     * 获取状态栏高度（像素）
     */
    private int getStatusBarHeight() {
        // Looks up the platform's status_bar_height dimension by name, since it has no public
        // constant.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

        return getResources().getDimensionPixelSize(resourceId);
    }

    /**
     * 读取附加数据
     */
    private void readIntentExtras() {
        Intent intent = getIntent();

        if (intent == null) return;

        // A parcelled record skips the whole fetch path, including creating the media player.
        record = intent.getParcelableExtra("pet_record_with_walking");
        if (record == null) {
            // These identifiers are only needed when the record has to be fetched after the map
            // loads.
            petUuid = intent.getStringExtra(EXTRA_PET_UUID);
            walkedRecordIdLong = intent.getLongExtra(EXTRA_RECORD_ID, -1);
            recordId = intent.getStringExtra(EXTRA_PET_WALKED_RECORD_ID);
            recordToCommit = intent.getParcelableExtra(EXTRA_RECORD_TO_COMMIT);

            // The player is prepared here only for the fetch path, where the sound is played after
            // the record arrives.
            initMediaPlayer();
        }

        // Called whether or not the record came with the intent.
        fetchUserProfile(this);
    }

    /**
     * 创建MediaPlayer
     */
    private void initMediaPlayer() {
        mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.media_walking_finished);

        // Chains the finish sequence: the first sound ends, the player is reset to idle so it can
        // take a new data source, then the overlay, animation and shell count appear and the
        // second sound is loaded and played.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mediaPlayer.reset();
                finishedWalkingLayout.setVisibility(View.VISIBLE);

                // 播放完成动画
                AnimationHelper.startAnimation(finishedWalkingAnimView, WalkedDogDetailActivity.this);

                if (record != null) {
                    // The shell count comes from the record's integral value, formatted into the
                    // walking_pet_detail_finished string.
                    shellCountText.setText(String.format(getResources().getString(R.string.walking_pet_detail_finished), record.getIntegral()));
                }

                try {
                    // setDataSource with an AssetFileDescriptor exists from API 24; on older
                    // devices the overlay still appears, but no second sound plays.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.media_get_shell);
                        mediaPlayer.setDataSource(afd);
                        afd.close();
                        mediaPlayer.setLooping(false);
                        mediaPlayer.prepare();
                        // Clearing the listener stops the second sound's completion from rerunning
                        // this block and reopening the overlay.
                        mediaPlayer.setOnCompletionListener(null);

                        playSound();
                    }
                } catch (IOException e) {
                   e.printStackTrace();
                }
            }
        });

        mediaPlayer.setLooping(false);
    }

    /**
     * 异步播放媒体
     */
    private void playSoundAsync() {
        // Starts playback from a new thread; called from the fetch callback right after the record
        // is displayed.
        new Thread(new Runnable() {

            @Override
            public void run() {
                playSound();
            }
        }).start();
    }

    /**
     * 播放提示音
     */
    private void playSound() {
        // If the player was released or never created, a fresh one is made with the finish sound
        // and no completion listener, so this path plays the sound without showing the overlay.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.media_walking_finished);
            mediaPlayer.setLooping(false);
            mediaPlayer.start();
        }
        else mediaPlayer.start();
    }

    /**
     * 释放媒体资源
     */
    private void releaseMediaPlayer() {
        // Nulling the field after release lets a later playSound create a new player instead of
        // touching a released one.
        if (mediaPlayer == null) return;

        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
    }

    /**
     * 计算地图可见区域中心点对应的经纬度
     */
    public LatLng getVisibleMapCenter() {
        // Takes the horizontal map center and the vertical midpoint between the pet info panel's
        // top and the map's bottom, both shifted up by the status bar height, adjusts by API level
        // and projects the point to a LatLng. Example: status bar 60, panel top 1200 becomes 1140,
        // map bottom 2000 becomes 1940, so y = 1140 + 400 = 1540; above API 23 with share bottom
        // 200, y = 1540 - 200 - 60 = 1280.
        int statusBarHeight = getStatusBarHeight();

        int mapLeft = mapView.getLeft();
        int mapTop = mapView.getTop();
        int mapRight = mapView.getRight();
        int mapBottom = mapView.getBottom() - statusBarHeight;

        int petInfoTop = petInfoLayout.getTop() - statusBarHeight;
        int shareLayoutBottom = shareLayout.getBottom();

        int centerPointX = (int) (mapView.getX() + (mapRight - mapLeft)/2);
        int centerPointY = petInfoTop + (mapBottom - petInfoTop) / 2;

        // Above M (API 23) subtracts the share layout's bottom and the status bar again; on M and
        // below only the map's top offset is subtracted.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            centerPointY -= shareLayoutBottom;
            centerPointY -= statusBarHeight;
        } else {
            centerPointY -= mapTop;
        }

        Point point = new Point();
        point.x = centerPointX;
        point.y = centerPointY;

        // Needs a laid-out map with a working projection, which is why it is called from the
        // camera-change callback rather than during setup.
        return aMap.getProjection().fromScreenLocation(point);
    }

    /**
     * 返回
     * @param view
     */
    public void back(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frameLayoutShare: // 分享
                // Hands over whatever record is currently held, which is null if the fetch has not
                // finished, and closes this screen.
                Intent intent = new Intent(this, WalkedDogShareActivity.class);
                intent.putExtra("pet_record_with_walking", record);
                startActivity(intent);
                finish();

                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walk_dog_detail);
        // Must precede initViews, which shows a parcelled record at its end and needs the fields
        // this fills.
        readIntentExtras();
        initViews(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // MapView needs each lifecycle call forwarded, as in onPause, onResume and
        // onSaveInstanceState below.
        mapView.onDestroy();
        releaseMediaPlayer();
    }

    @Override
    public void onFinished(int lineId, List<LatLng> points, int distance, int waitingTime) {
        // Called when trace correction completes; the corrected path is drawn visible and kept for
        // getRouteBounds.
        drawWalkedPath(points, true);
        walkedLatLngs = points;
    }

    @Override
    public void onMapLoaded() {
        // The fetch waits for this callback, so the route is drawn on a map that has finished
        // loading.
        Message message = handler.obtainMessage();
        message.what = MSG_LOAD_RECORD;
        handler.sendMessage(message);
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onRequestFailed(int lineId, String errorInfo) {
        Toast.makeText(getApplicationContext(), "轨迹纠偏失败:" + errorInfo, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onTraceProcessing(int lineId, int index, List<LatLng> points) {

    }

    private void initMap(Bundle state) {
        mapView = findViewById(R.id.mapView);
        // MapView must receive onCreate with the saved state before getMap returns a usable map.
        mapView.onCreate(state);
        aMap = mapView.getMap();
        aMap.setOnMapLoadedListener(this);
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Only the first finished camera change shifts the map so the route sits in the
                // area left visible by the overlays; without the flag, each later finished camera
                // change would shift it again.
                if (! cameraHandled) {
                    cameraHandled = true;

                    LatLng centerPoint = getVisibleMapCenter();
                    Log.i(TAG, "centerPoint --- lat : " + centerPoint.latitude + "; lng : " + centerPoint.longitude);
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(centerPoint));
                }
            }
        });
        aMap.getUiSettings().setScrollGesturesEnabled(true);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setLogoBottomMargin(-150);
        // 普通地图，深色地图与卫星地图 ： MAP_TYPE_NORMAL, MAP_TYPE_NIGHT 与 MAP_TYPE_SATELLITE
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);

        // 地图自定义图样
        String rootDir = getApplicationInfo().dataDir + "/";
        aMap.setCustomMapStyle(new CustomMapStyleOptions()
                .setEnable(true)
                .setStyleDataPath(rootDir + "style_map.data")
                .setStyleExtraPath(rootDir + "style_extra_map.data"));
    }

    /**
     * 初始化视图
     * @param state
     */
    private void initViews(Bundle state) {
        mapView = findViewById(R.id.mapView);
        initMap(state);
        shareLayout = findViewById(R.id.frameLayoutShare);
        shareLayout.setVisibility(View.VISIBLE);
        shareLayout.setOnClickListener(this);
        petInfoLayout = findViewById(R.id.llayoutPetInfo);
        // Returning true consumes every touch on the info panel, so drags on it do not pan the map
        // beneath.
        petInfoLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        kilometerText = findViewById(R.id.textViewMapModeKilometer);
        petAvatar = findViewById(R.id.imageViewPetAvatar);
        petNameText = findViewById(R.id.textViewPetName);
        dateText = findViewById(R.id.textViewDate);
        // Replaced by the record's end time in showWalkingRecord when that time parses.
        dateText.setText(formatDate(System.currentTimeMillis())); // 日期默认显示为当前时间
        durationText = findViewById(R.id.textViewDetailDuration);
        durationStandardText = findViewById(R.id.textViewDetailDurationStandard);
        differenceText = findViewById(R.id.textViewDetailDifference);
        walkRating = findViewById(R.id.ratingBarWalkDog);
        healthRating = findViewById(R.id.ratingBarHealth);
        activeRating = findViewById(R.id.ratingBarActive);
        finishedWalkingLayout = findViewById(R.id.frameLayoutFinishedWalking);
        finishedWalkingAnimView = findViewById(R.id.imageViewFinishedWalkingAnimation);
        shellCountText = findViewById(R.id.textViewGetShellCount);
        // On screens denser than 440 dpi, the shell count text is pushed down to a 180 dp top
        // margin.
        if (DeviceUtils.densityDpi > 440.0F) {
            FrameLayout.LayoutParams rParam = (FrameLayout.LayoutParams) shellCountText.getLayoutParams();
            rParam.topMargin = FontUtils.dpToPx(this, 180.0F);
            shellCountText.setLayoutParams(rParam);
        }
        ensureButton = findViewById(R.id.buttonEnsure);
        ensureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides the overlay; the sound player and the record are untouched.
                finishedWalkingLayout.setVisibility(View.GONE);
            }
        });

        // A parcelled record is shown at once; a fetched one is shown from the request callback.
        if (record != null) showWalkingRecord(record);
    }

    /**
     * 绘制路线
     * @param locations
     */
    private void drawRouteFromLocations(List<AMapLocation> locations) {
        // A null or empty trace draws nothing; otherwise the first and last locations become the
        // start and end markers.
        if (locations == null || locations.isEmpty()) return;

        int size = locations.size();
        AMapLocation start = locations.get(0);
        AMapLocation end = locations.get(size - 1);

        if (locations == null || start == null || end == null) return;

        LatLng startLatlng = new LatLng(start.getLatitude(), start.getLongitude());
        LatLng endLatlng = new LatLng(end.getLatitude(), end.getLongitude());
        // Kept in routeLatLngs and reused as the polyline points and for the camera bounds.
        routeLatLngs = LocationUtils.toLatLngs(locations);

        drawRouteWithMarkers(startLatlng, endLatlng, routeLatLngs);
    }

    /**
     * 格式化日期
     * @param millis 时间戳（毫秒）
     */
    @SuppressLint("SimpleDateFormat")
    private String formatDate(long millis) {
        // Always formats in GMT+08, regardless of the device zone: millis 0 gives "01月01日  08:00",
        // with two spaces before the time.
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日  HH:mm");

        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08"));

        return sdf.format(new Date(millis));
    }

    /**
     * 绘制路线
     * @param start 起点
     * @param end 终点
     * @param points 经纬度数组
     */
    private void drawRouteWithMarkers(LatLng start, LatLng end, List<LatLng> points) {
        // Rounded caps and joins; the z-index of 999 keeps the route above lower overlays.
        PolylineOptions options = new PolylineOptions()
                .color(getResources().getColor(R.color.colorPrimary))
                .width(getResources().getDimension(R.dimen.route_path_width))
                .lineCapType(PolylineOptions.LineCapType.LineCapRound)
                .lineJoinType(PolylineOptions.LineJoinType.LineJoinRound)
                .zIndex(999.0f);
        options.addAll(points);

        aMap.addPolyline(options);

        // 添加起点与终点坐标标记
        routeStartMarker = aMap.addMarker(
                new MarkerOptions()
                        .position(start)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_path_start))
        );
        routeEndMarker = aMap.addMarker(
                new MarkerOptions()
                        .position(end)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_path_end))
        );

        // Fits the camera to the route's bounds with padding; any exception from the move is
        // printed, and the route stays drawn without the fit.
        try {
            aMap.moveCamera(
                    CameraUpdateFactory.newLatLngBounds(
                            buildBounds(points), getResources().getDimensionPixelSize(R.dimen.path_to_edge_padding)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private LatLngBounds buildBounds(List<LatLng> points) {
        LatLngBounds.Builder builder = LatLngBounds.builder();

        // A null list includes no points in the builder.
        if (points == null) return builder.build();

        for (int i = 0; i < points.size(); i++) {
            builder.include(points.get(i));
        }

        return builder.build();
    }

    /**
     * 绘制路线
     * @param points 经纬度数组
     */
    private void drawWalkedPath(List<LatLng> points, boolean visible) {
        // Fewer than two points draws nothing, since a start and a distinct end are needed.
        if (points == null || points.size() < 2) return;

        LatLng start = points.get(0);
        LatLng end = points.get(points.size() - 1);

        walkedPolyline = aMap.addPolyline(new PolylineOptions()
                .color(getResources().getColor(R.color.colorPrimary))
                .width(getResources().getDimension(R.dimen.route_path_width))
                .addAll(points));
        walkedStartMarker = aMap.addMarker(
                new MarkerOptions()
                        .position(start)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_path_start)));

        walkedEndMarker = aMap.addMarker(
                new MarkerOptions()
                        .position(end)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_path_end)));
        // When hidden, the overlays still exist and stay referenced by the fields, so they can be
        // shown later.
        if (! visible) {
            walkedPolyline.setVisible(false);
            walkedStartMarker.setVisible(false);
            walkedEndMarker.setVisible(false);
        }
    }

    /**
     * 加载遛狗步行数据
     */
    private void loadWalkingRecord(Context context, String petUuid, final String recordId) {
        // 向服务器请求遛狗记录
        RequestAPI.getWalkingRecord(context, "api/v1/dog/" + petUuid + "/record/" + recordId, new Callback() {

            @Override
            public void onResponse(Call call, Response response) {
                // Checked in order: HTTP status, body present, application code; an expired
                // identity also logs out before the message toast.
                if (response.code() != NetConstants.RST_HTTP_OK) {
                    new ToastHelper(context).show(response.message());
                    return;
                }

                ResponseBaseModel model = (ResponseBaseModel) response.body();
                if (model == null) {
                    new ToastHelper(context)
                            .show("Can not get the RESTful response, please contact developer to debug.");
                    return;
                }
                if (model.getCode() != NetConstants.RST_OK) {
                    if (model.getCode() == NetConstants.RST_HTTP_IDENTIFY_EXPIRED) {
                        logoutAndOpenLogin();
                    }
                    new ToastHelper(context).show(model.getMessage());
                    return;
                }

                PetRecordWithWalking record = (PetRecordWithWalking) model.getData();

                // Missing data ends the callback silently, leaving record null, so a later
                // map-loaded message would fetch again.
                if (record == null) return;

                // Stored before display so the handler will not fetch again and sharing passes
                // this record.
                WalkedDogDetailActivity.this.record = record;

                showWalkingRecord(record);
                playSoundAsync(); // 播放提示音
            }

            @Override
            public void onFailure(Call call, Throwable throwable) {
                // Failures are only printed; record stays null.
                throwable.printStackTrace();
            }
        });
    }

    /**
     * 展示遛狗数据
     * @param record
     */
    private void showWalkingRecord(PetRecordWithWalking record) {
        Pet pet = record.getPet();

        // Without a pet, the avatar and name keep their layout defaults.
        if (pet != null) {
            kilometerText.setText(String.format("%.2f", pet.getMileAge()));
            Glide.with(this)
                    .load(pet.getAvatar())
                    .placeholder(R.drawable.ic_avatar_default_pet)
                    .into(petAvatar);
            petNameText.setText(pet.getNickName());
        }

        // The record's own mileage replaces the pet's formatted value in the same view.
        kilometerText.setText(record.getMileAge());

        durationText.setText(AppUtils.formatDuration(record.getTime()));
        durationStandardText.setText(AppUtils.formatDuration(record.getStandardTime()));
        // Difference is absolute: times 1800 and 1500, in either order, give 300 to format.
        differenceText.setText(AppUtils.formatDuration(Math.abs(record.getTime() - record.getStandardTime())));

        try {
            // endAt is parsed in the default zone and reformatted into the
            // user_info_user_walk_date string; on a ParseException the date view keeps the
            // current-time default.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(record.getEndAt());
            SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
            String formattedDate = format.format(date);
            formattedDate = String.format(getResources().getString(R.string.user_info_user_walk_date), formattedDate);
            dateText.setText(formattedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // These set the number of stars, not the rating value, from the record's numeric strings;
        // Integer.valueOf throws NumberFormatException for text that is not an integer.
        activeRating.setNumStars(Integer.valueOf(record.getHuoli()));
        walkRating.setNumStars( Integer.valueOf(record.getLiugou()));
        healthRating.setNumStars(Integer.valueOf(record.getHealth()));

        String trace = record.getTrace();
        List<AMapLocation> traceList;

        // A "(" marks a trace stored as parenthesized pairs; otherwise the plain location format
        // is parsed.
        if (trace.contains("(")) {
            traceList = LocationUtils.parseLocationPairs(trace);
        } else {
            traceList = LocationUtils.parseLocations(trace);
        }

        drawRouteFromLocations(traceList);
    }

    /**
     * 过纠偏后的坐标发送到服务器保存，同时保存到record对象
     */
    private void commitRecord(final Context context, String petUuid, final PetRecordToCommit recordToCommit) {
        // 向服务器提交所需要的数据
        String RestFulURI = "api/v1/dog/" + petUuid + "/record";
        // The status is set on the passed object itself before it is posted to
        // "api/v1/dog/{petUuid}/record".
        recordToCommit.setStatus(1);

        RequestAPI.commitWalkingPathRecord(context,
                RestFulURI,
                recordToCommit,
                new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        // Same response checks as the fetch: HTTP status, body, application code
                        // and identity expiry.
                        if (response.code() != NetConstants.RST_HTTP_OK) {
                            new ToastHelper(context).show(response.message());
                            return;
                        }

                        ResponseBaseModel model = (ResponseBaseModel) response.body();

                        if (model == null) {
                            new ToastHelper(context)
                                    .show("Can not get the RESTful response, please contact developer to debug.");
                            return;
                        }
                        if (model.getCode() != NetConstants.RST_OK) {
                            if (model.getCode() == NetConstants.RST_HTTP_IDENTIFY_EXPIRED) {
                                logoutAndOpenLogin();
                            }
                            new ToastHelper(context).show(model.getMessage());
                            return;
                        }

                        // Success requires a non-null JsonObject payload; otherwise a no_data
                        // toast is shown.
                        JsonObject data = (JsonObject) model.getData();
                        if (data == null) {
                            new ToastHelper(context).show(R.string.no_data);
                            return;
                        }

                        // Copies the committed image value into the held record's trace, so a
                        // record must already be set when this succeeds.
                        record.setTrace(recordToCommit.getImage());
                    }

                    @Override
                    public void onFailure(Call call, Throwable throwable) {

                    }
                });
    }
}
