/*
 * Prepares a dog walk by showing a locked map centred on the device's position, a marker turned by
 * the device heading, an accuracy circle that pulses outward, and a GPS signal icon. onCreate
 * calls initData, then initViews, then initMapView, which sets up the map and either asks for
 * location permissions or starts location at once. Each successful fix moves the camera and marker
 * and restarts a Timer task that grows the circle, while orientation events turn the marker.
 * Tapping start when GPS is on plays a circular reveal and a sound, then a three-second countdown,
 * then hands the pet to WalkDogStartMapActivity and finishes.
 */
package cn.org.nordevia.fast.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.model.Pet;
import cn.org.nordevia.fast.service.ScanBluetoothDevicesService;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.bumptech.glide.Glide;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import app.activity.BaseActivity;
import app.cache.PreferenceCache;
import app.device.AppConstants;
import app.device.DeviceUtils;
import app.device.ToastHelper;

/**
 * Acts as its own orientation sensor listener and AMap location listener, so both callbacks land
 * on this instance and share the marker and map fields.
 */
public class WalkDogPrepareActivity extends BaseActivity
        implements SensorEventListener, AMapLocationListener {
    public static final String TAG = "WalkDogPrepare";

    /**
     * Intent extra key; when the boolean is true the matched-BLE note is shown with a looping sway
     * animation.
     */
    public static final String EXTRA_IS_MATCHED_BLE = "is_matched_ble";

    /**
     * Intent extra key for the Pet parcelable, read here and forwarded under the same key to the
     * map activity.
     */
    public static final String EXTRA_PET_TO_WALKING = "pet_to_walking";

    // 地图显示
    public MapView mapView;
    /**
     * Taken from mapView in initMapView; every map call after that depends on it, so initMapView
     * must run before any location or sensor callback.
     */
    public AMap aMap;

    // 地图定位相关
    public AMapLocationClient locationClient;

    public SensorManager sensorManager;

    public LocationManager locationManager;

    public CountDownTimer countDownTimer;

    /**
     * Registered in initData and unregistered in onDestroy, so it lives as long as the activity.
     */
    public ProviderChangeReceiver providerReceiver;

    /**
     * Static, so it is shared by all instances; initViews sets it to 3000 ms, or 3200 ms below
     * Android O, before building countDownTimer.
     */
    public static long countDownMillis;
    /**
     * Used both as the countdown tick period and as the length of one circle growth step in
     * startCircleAnimation.
     */
    public static final long COUNT_DOWN_INTERVAL_MS = 1000;

    public MediaPlayer mediaPlayer;
    /**
     * The circle task currently scheduled on timer; onLocationChanged cancels it before a new fix
     * schedules another, so only one task updates the circle at a time.
     */
    public TimerTask circleTask;
    public Circle accuracyCircle;
    /**
     * Shared between the UI thread, which resets it in startCircleAnimation, and the timer thread,
     * which reads and resets it in CircleExpandTask.
     */
    public long animationStartTime;
    public Marker locationMarker;

    public ImageView pulseImage;
    public Sensor sensor;
    /**
     * False unless the starting intent carries EXTRA_IS_MATCHED_BLE set to true.
     */
    public boolean matchedBle = false;

    public FrameLayout countDownLayout;
    public TextView countDownText;
    public LinearLayout startWalkLayout;
    public FrameLayout matchedBleNoteLayout;
    public ImageView gpsStatusImage;
    public LinearLayout gpsStatusLayout;

    public Pet pet;
    public ImageView petAvatarView;
    public TextView petNameText;

    /**
     * Reads the extras, creates the media player, looks up the orientation sensor and registers
     * the provider receiver; it must run before initViews, which reads matchedBle and pet.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            matchedBle = intent.getBooleanExtra(EXTRA_IS_MATCHED_BLE, false);
            pet = intent.getParcelableExtra(EXTRA_PET_TO_WALKING);
        }

        initMediaPlayer();
        // 获取传感器管理服务
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Only looked up here; the listener is registered later in updateLocationMarker once the
        // marker exists.
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        providerReceiver = new ProviderChangeReceiver();
        registerProviderReceiver(this);
    }

    /**
     * Creates the start sound as a one-shot player; startPlayback only creates a looping one if
     * this instance has been released.
     */
    private void initMediaPlayer() {
        mediaPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.media_walking_start);
        mediaPlayer.setLooping(false);
    }

    /**
     * Binds the views, sets up the start button, the optional BLE note animation, the pet header
     * and the countdown timer; it does not start the countdown, which toggleReveal does.
     */
    private void initViews() {
        startWalkLayout = findViewById(R.id.llayoutStartWalkDog);
        startWalkLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setStatusBarColorWithLightFlag(WalkDogPrepareActivity.this, android.R.color.transparent, true);
                        // Checks only the GPS provider; with it off the walk does not start and
                        // the views stay as they are.
                        if (!isGpsEnabled(WalkDogPrepareActivity.this)) {
                            new ToastHelper(WalkDogPrepareActivity.this).show("定位服务被关闭，无法遛狗。请先开启定位服务。");
                            return;
                        }
                        // A non-null tag marks that the walk has started, so later fixes in
                        // onLocationChanged no longer show the GPS status row again.
                        gpsStatusLayout.setTag(false);
                        gpsStatusLayout.setVisibility(View.GONE);
                        startWalkLayout.setVisibility(View.GONE);
                        // countDownLayout is hidden here, so toggleReveal takes its expanding
                        // branch, which shows the countdown text and starts the timer.
                        toggleReveal(countDownLayout, countDownText);
                    }
                }
        );
        countDownLayout = findViewById(R.id.frameLayoutCountDown);
        countDownText = findViewById(R.id.textViewCountDown);

        gpsStatusLayout = findViewById(R.id.llayoutGPSStatus);
        gpsStatusImage = findViewById(R.id.imageViewGPSStatus);

        matchedBleNoteLayout = findViewById(R.id.frameLayoutMatchedBleNote);
        // Translate and rotate both repeat forever in reverse, so the note keeps swaying back and
        // forth until the view is gone.
        if (matchedBle) {
            matchedBleNoteLayout.setVisibility(View.VISIBLE);
            TranslateAnimation translateAnim = new TranslateAnimation(-50, 50, -5, 0);
            translateAnim.setDuration(300);

            //设置动画重复模式：反复
            translateAnim.setRepeatCount(Animation.INFINITE);
            translateAnim.setRepeatMode(Animation.REVERSE);

            RotateAnimation rotateAnimation = new RotateAnimation(-5, 5,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.0f
            );

            rotateAnimation.setDuration(500);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setRepeatMode(Animation.REVERSE);
            rotateAnimation.setDuration(500);

            // False lets the translate and rotate parts keep their own durations and
            // interpolators.
            AnimationSet animationSet = new AnimationSet(false);
            animationSet.addAnimation(translateAnim);
            animationSet.addAnimation(rotateAnimation);

            matchedBleNoteLayout.setAnimation(animationSet);
            translateAnim.start();
        } else {
            matchedBleNoteLayout.setVisibility(View.GONE);
        }

        petAvatarView = findViewById(R.id.imageViewPetAvatar);
        petNameText = findViewById(R.id.textViewPetName);
        if (pet != null) {
            Glide.with(this).load(pet.getAvatar())
                    .error(R.drawable.ic_avatar_default_pet)
                    .into(petAvatarView);
            petNameText.setText(pet.getNickName());
        }

        // Only the total differs by API level; the tick interval stays at one second in both
        // cases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            countDownMillis = 3 * 1000;
        } else {
            countDownMillis = 3 * 1000 + 200;
        }
        countDownTimer = new CountDownTimer(countDownMillis, COUNT_DOWN_INTERVAL_MS) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds to the nearest second, so a tick at 2990 ms shows 3 and one at 1995 ms
                // shows 2; a tick that rounds to 0 is skipped so the text never shows zero.
                long secondsUntilFinished = Math.round(millisUntilFinished / 1000.0);
                if (secondsUntilFinished == 0) {
                    return;
                }
                countDownText.setText(String.valueOf(secondsUntilFinished));
                scaleInText(countDownText);
            }

            @Override
            public void onFinish() {
                // 倒计时结束进入地图界面
                openWalkMap();
            }
        };
    }

    /**
     * Sets a fixed zoom and a custom style read from the app's data directory, builds the location
     * client with a 2 s interval, disables every map gesture and control, and then decides between
     * asking for permissions and starting location.
     */
    private void initMap() {
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);

        aMap.moveCamera(CameraUpdateFactory.zoomTo(16));

        // Both style files are expected under the app data directory; their contents are not
        // checked here.
        String styleFilePath = getApplicationInfo().dataDir + "/";
        CustomMapStyleOptions mapStyle = new CustomMapStyleOptions();
        mapStyle.setEnable(true);
        mapStyle.setStyleDataPath(styleFilePath + "style_map.data");
        mapStyle.setStyleExtraPath(styleFilePath + "style_extra_map.data");
        aMap.setCustomMapStyle(mapStyle);

        // 初始化定位
        locationClient = new AMapLocationClient(this);
        locationOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置定位间隔,单位毫秒
        locationOption.setInterval(2000);

        // 开启缓存机制
        locationOption.setLocationCacheEnable(true);

        // 给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);
        // 设置定位监听
        locationClient.setLocationListener(this);

        // 设定地图界面
        // 不显示定位按钮
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        // 不显示缩放按钮
        aMap.getUiSettings().setZoomControlsEnabled(false);
        // 不允许拖动地图，旋转地图等操作
        aMap.getUiSettings().setScrollGesturesEnabled(false);
        // Turns off all gestures, so the map only moves through moveCamera calls in
        // onLocationChanged.
        aMap.getUiSettings().setAllGesturesEnabled(false);
        // 修改高德地图的lOGO边距。通过设置负的margin值保证LOGO不会显示出来
        aMap.getUiSettings().setLogoBottomMargin(-150);

        // 权限请求
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // From Android Q the request also includes background location, which makes
            // grantResults three entries long in onRequestPermissionsResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                locationPermissions = backgroundLocationPermissions;
            }

            //申请权限
            ActivityCompat.requestPermissions(this
                    , locationPermissions, AppConstants.REQUEST_CODE_LOCATION);
        } else {
            //有权限,进行自动定位
            locationManager.addGpsStatusListener(gpsStatusListener);
            // The GPS status listener is added only on this path or after permissions are granted,
            // and onDestroy always removes it.
            startLocation();
        }
    }

    /**
     * Stops a running client first, so calling this twice restarts location rather than failing.
     */
    private void startLocation() {
        if (locationClient.isStarted()) {
            locationClient.stopLocation();
        }
        locationClient.startLocation();
    }

    /**
     * Starts playback on a new thread so the reveal animation on the UI thread is not held up by
     * starting the player.
     */
    private void playMusicAsync() {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        startPlayback();
                    }
                }
        ).start();
    }

    /**
     * Reuses the player made in initMediaPlayer when it exists; a null player, as after
     * releaseMediaPlayer, is created again and set to loop.
     */
    private void startPlayback() {
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.media_walking_start);
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        } else {
            mediaPlayer.start();
        }
    }

    /**
     * Without a pet there is nothing to walk, so the activity just finishes; either way this
     * activity closes when the countdown ends.
     */
    private void openWalkMap() {
        if (pet == null) {
            finish();
            return;
        }
        Intent startMapIntent = new Intent(this, WalkDogStartMapActivity.class);
        startMapIntent.putExtra(EXTRA_PET_TO_WALKING, pet);
        startActivity(startMapIntent);
        finish();
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * The View parameter matches the layout click-handler signature; stops the BLE scan service
     * before closing.
     */
    public void back(android.view.View v) {
        ScanBluetoothDevicesService.stopActionScanBle(getApplicationContext());
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while countdownLayout is visible, which is from the start of the reveal
        // until the activity finishes.
        if (countDownLayout.getVisibility() == View.VISIBLE) {
            // 正在倒计时无法返回
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_walk_dog);

        // Preferences are loaded before initData and initViews run.
        PreferenceCache.getInstance(this).load();
        initData();
        initViews();
        initMapView(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Tears down what onCreate and the callbacks set up; timer.cancel stops any circle task
        // still scheduled, and the receiver is unregistered because initData registered it.
        mapView.onDestroy();
        releaseMediaPlayer();
        locationClient.stopLocation();
        locationManager.removeGpsStatusListener(gpsStatusListener);
        timer.cancel();
        sensorManager.unregisterListener(this);
        unregisterReceiver(providerReceiver);
        super.onDestroy();
    }

    // 定位回调
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Removes the previous pulse task on every callback, even a failed fix, so a failed fix
        // leaves the circle without a running animation.
        if (amapLocation == null) {
            return;
        }
        if (circleTask != null) {
            //已有正在运行的任务，直接取消
            circleTask.cancel();
            circleTask = null;
        }
        if (null != amapLocation && amapLocation.getErrorCode() == 0) {
            // The tag is null only until start is tapped, so the GPS row appears on the first good
            // fix but not after the walk starts.
            if (gpsStatusLayout.getTag() == null) {
                gpsStatusLayout.setVisibility(View.VISIBLE);
            }

            LatLng latLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
            // Only the camera target moves; the zoom set in initMap is kept.
            aMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            updateLocationMarker(amapLocation);
        } else {
            Log.e("AmapErr", "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Results are read by position: index 0 coarse, 1 fine and 2 background, matching the
        // order of the arrays declared below.
        if (requestCode == AppConstants.REQUEST_CODE_LOCATION) {
            boolean coarseLocation = false;
            boolean fineLocation = false;
            boolean backgroundLocation = false;

            // An empty array, which can happen when the request is cancelled, leaves every flag
            // false, so the activity finishes.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                coarseLocation = true;
            }
            if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                fineLocation = true;
            }

            // 仅在 Android Q 及以上才会申请后台定位权限
            if (grantResults.length > 2 && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                backgroundLocation = true;
            }

            // When all three are granted this starts location, and the next branch then restarts
            // it through startLocation.
            if (coarseLocation && fineLocation && backgroundLocation) {
                startLocation();
            }

            // Background location is not required; coarse plus fine is enough to continue, and
            // anything less closes the screen.
            if (coarseLocation && fineLocation) {
                locationManager.addGpsStatusListener(gpsStatusListener);
                startLocation();
            } else {
                finish();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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
    public void onSensorChanged(SensorEvent event) {
        // event.values[0] is the azimuth in degrees from the orientation sensor.
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            float bearing = aMap.getCameraPosition().bearing;
            // Adds the camera bearing to the azimuth and wraps values above 360, for example 300 +
            // 90 = 390 becomes 30.
            float result = bearing + event.values[0];
            if(result > 360) {
                locationMarker.setRotateAngle(result - 360);
            } else {
                locationMarker.setRotateAngle(result);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    // 用定时器
    public Timer timer = new Timer();

    public String[] locationPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION
            , Manifest.permission.ACCESS_FINE_LOCATION
    };

    public String[] backgroundLocationPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION
            , Manifest.permission.ACCESS_FINE_LOCATION
            , Manifest.permission.ACCESS_BACKGROUND_LOCATION
    };

    //声明AMapLocationClientOption对象
    public AMapLocationClientOption locationOption = null;

    // 周期插值器
    public final Interpolator cycleInterpolator = new CycleInterpolator(1);

    // 线性变化率动画
    public final Interpolator linearInterpolator = new LinearInterpolator();

    /**
     * Drives the GPS signal icon from the number of satellites used in the fix; it is attached
     * only once location permission is held.
     */
    public GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {
            switch (event) {
                case GpsStatus.GPS_EVENT_STARTED:
                    //定位启动
                    Log.i(TAG, "start locate");
                    break;
                case GpsStatus.GPS_EVENT_STOPPED:
                    //定位结束
                    Log.i(TAG, "finish locate");
                    break;
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    //第一次定位
                    Log.i(TAG, "first locate");
                    break;
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    //卫星状态改变，周期性调用
                    try {
                        Log.i(TAG, "satellite status changed");
                        // Passing null lets the location manager allocate a new GpsStatus object.
                        GpsStatus gpsStatus = locationManager.getGpsStatus(null);
                        int maxSatellites = gpsStatus.getMaxSatellites();
                        Iterator<GpsSatellite> iters = gpsStatus.getSatellites().iterator();
                        int count = 0;
                        int valid = 0;
                        // Stops after maxSatellites + 1 entries, so count never goes past that
                        // bound even if the iterator has more.
                        while (iters.hasNext() && count <= maxSatellites) {
                            if (iters.next().usedInFix()) {
                                valid++;
                            }
                            count++;
                        }
                        System.out.println("searched：" + count + " satellite ");
                        System.out.println("valid satellite ：" + valid);

                        // Fewer than three usable satellites choose an icon by valid / 2: 0 or 1
                        // satellites give index 0, 2 give index 1; three or more show the
                        // full-signal icon.
                        if (valid < 3) {
                            gpsStatusImage.setImageResource(
                                    AppConstants.GPS_SIGNAL_ICONS[valid / 2]
                            );
                        } else {
                            gpsStatusImage.setImageResource(R.drawable.ic_gps_single_3);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Uses the context's own location manager, so the receiver can call it with the broadcast
     * context.
     */
    private boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Registered on the given context; the instance passed from initData is this activity, which
     * matches the unregisterReceiver call in onDestroy.
     */
    public void registerProviderReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        context.registerReceiver(providerReceiver, intentFilter);
    }

    /**
     * On each provider change it sets the GPS icon to full signal or no signal, only from whether
     * GPS is enabled, without counting satellites.
     */
    public class ProviderChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                if (isGpsEnabled(context)) {
                    gpsStatusImage.setImageResource(R.drawable.ic_gps_single_3);
                } else {
                    gpsStatusImage.setImageResource(R.drawable.ic_gps_no_single);
                }
            }
        }
    }

    /**
     * Passes the saved state to the MapView before getMap; onResume, onPause, onSaveInstanceState
     * and onDestroy forward to mapView in the same way.
     */
    private void initMapView(Bundle savedInstanceState) {
        mapView = findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();

        initMap();
    }

    /**
     * Shrinks the digit from twice its size to normal around its centre while it fades in, over
     * 700 ms, which fits inside the 1 s tick.
     */
    private void scaleInText(TextView view) {
        long duration = 700;
        ScaleAnimation sa = new ScaleAnimation(2, 1,
                2, 1,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setDuration(duration);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(duration);

        // 补间动画集合
        // 设置true，表示所有动画使用同一个插入器，
        // 如果false，每个动画都可以单独设置插入器。
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(sa);
        set.addAnimation(alphaAnimation);
        set.setDuration(duration);

        // The set is attached to the view and started, so each tick replaces the previous digit's
        // animation.
        view.setAnimation(set);
        set.start();
    }

    /**
     * 更新定位显示
     */
    private void updateLocationMarker(AMapLocation location) {
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

        // 根据精度值定义精度圆的大小
        float floatRadius = location.getAccuracy();

        // The first good fix creates the marker and the circle and only then registers the
        // orientation sensor, so onSensorChanged always finds a marker; later fixes move both.
        if (locationMarker == null) {
            locationMarker = addLocationMarker(latLng);
            // SENSOR_DELAY_UI sets how often heading updates reach onSensorChanged.
            sensorManager.registerListener(this, sensor,
                    SensorManager.SENSOR_DELAY_UI);

            accuracyCircle = aMap.addCircle(new CircleOptions().center(latLng)
                    .fillColor(getResources().getColor(R.color.colorShadowMap)).radius(floatRadius)
                    .strokeColor(getResources().getColor(R.color.colorShadowMapBorder))
                    .strokeWidth(getResources().getDimension(R.dimen.border_of_map_location)));

        } else {
            locationMarker.setPosition(latLng);
            accuracyCircle.setCenter(latLng);
            accuracyCircle.setRadius(floatRadius);
        }
        startCircleAnimation(accuracyCircle);
    }

    /**
     * Resets the shared start time before scheduling, so each new task starts from the circle's
     * current radius; the task runs every 30 ms with no delay.
     */
    public void startCircleAnimation(Circle circle) {
        animationStartTime = SystemClock.uptimeMillis();
        circleTask = new CircleExpandTask(circle, COUNT_DOWN_INTERVAL_MS);
        timer.schedule(circleTask, 0, 30);
    }

    /**
     * Anchor (0.5, 0.5) centres the icon on the position, so turning it keeps it over the fix.
     */
    private Marker addLocationMarker(LatLng latLng) {
        BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_navigation));
        return aMap.addMarker(new MarkerOptions()
                .position(latLng)
                .icon(markerIcon)
                .anchor(0.5f, 0.5f)

        );
    }

    /**
     * Runs on the Timer thread and grows the circle linearly from the accuracy radius to three
     * times it over two durations, then restarts.
     */
    public class CircleExpandTask extends TimerTask {
        public Circle circle;
        public double radius;
        /**
         * Stays at 1000 ms when a zero or negative duration is passed to the constructor.
         */
        public long duration = 1000;

        public CircleExpandTask(Circle circle, long duration) {
            this.circle = circle;
            // The base radius is read once here; the accuracy radius set by updateLocationMarker
            // just before scheduling is the one used.
            radius = circle.getRadius();
            if (duration > 0) {
                this.duration = duration;
            }
        }

        @Override
        public void run() {
            try {
                // With a 1000 ms duration and a 20 m base, 500 ms elapsed gives t = 0.5 and radius
                // 30 m; at t = 2 it reaches 60 m and the start time is reset back to 20 m.
                long elapsed = SystemClock.uptimeMillis() - animationStartTime;
                //根据持续时长计算多次次数
                float t = elapsed / (float) duration;

                // 计算插值
                float interpolation = linearInterpolator.getInterpolation(t);

                //按照倍频的形式的放大
                double value = (1 + interpolation) * radius;
                circle.setRadius(value);

                //每遍历完一个周期的时候，重新开始绘制
                if (t > 2) {
                    animationStartTime = SystemClock.uptimeMillis();
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reveals or hides the target with a circle centred at its bottom-left corner, using the
     * screen size from DeviceUtils.
     */
    public void toggleReveal(final View target, final TextView textView) {
        int width = (int) DeviceUtils.screenWidth;
        int height = (int) DeviceUtils.screenHeight;
        // The extra 400 px on the longer side means the circle covers the whole screen, for
        // example 1080 x 2340 gives 2740.
        int endRadius = Math.max(width, height) + 400;
        Animator animator;
        // A visible target shrinks to nothing and is then hidden; this branch does not start the
        // countdown or the sound.
        if (target.getVisibility() == View.VISIBLE) {
            animator = ViewAnimationUtils.createCircularReveal(target, 0, (int) DeviceUtils.screenHeight, endRadius, 0);
            animator.setDuration(600);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    target.setVisibility(View.GONE);
                }
            });
            animator.start();
        } else {
            // The target must be made visible before the animator starts, or the reveal has
            // nothing to draw.
            animator = ViewAnimationUtils.createCircularReveal(target, 0, (int) DeviceUtils.screenHeight, 0, endRadius);
            animator.setDuration(600);
            target.setVisibility(View.VISIBLE);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    textView.setVisibility(View.VISIBLE);
                    countDownTimer.start();
                }
            });
            animator.start();
            // The sound starts with the reveal, while the countdown starts only when the reveal
            // ends.
            playMusicAsync();
        }
    }
}
