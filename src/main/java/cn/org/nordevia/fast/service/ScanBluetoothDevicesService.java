/*
 * Runs as a foreground service that, depending on the start intent's action, repeats a Bluetooth
 * LE scan on a main-looper timer, follows the phone's position with an AMap location client, or
 * does both. Results from the legacy scan callback and the newer one both become
 * SeaBluetoothDevice entries. Each entry is checked with CryptoUtils, compared with the pet tag
 * address and cached in mDevices, and may trigger a voice note while the walk map activity is on
 * top. Location updates within the speed range grow a track whose distance and duration go out
 * with each location broadcast, and each scan tick broadcasts counters and the device list under
 * ACTION_RECEIVER. The static start helpers set the action and extras that onStartCommand
 * dispatches on, and onCreate builds the handler, adapter and settings that the later callbacks
 * use.
 */
package cn.org.nordevia.fast.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import app.cache.PreferenceCache;
import app.trace.format.TraceFormatter;
import app.receiver.ScreenReceiver;
import app.device.AppConstants;
import app.device.ScanRecordParser;
import app.device.DeviceUtils;
import app.device.CryptoUtils;
import app.device.ListFilter;
import app.device.Predicate;
import app.device.AppUtils;
import app.ids.UuidGroup;

import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.activity.WalkDogStartMapActivity;
import cn.org.nordevia.fast.model.AppSettingModel;
import cn.org.nordevia.fast.model.SeaBluetoothDevice;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class ScanBluetoothDevicesService extends Service {

    public static final String TAG = "ScanBluetoothService";
    /**
     * Has no initializer, so it holds 0; resolveActionCode maps an empty, both or unknown action
     * to it.
     */
    public static int ACTION_BOTH;
    public static int ACTION_LOCATE = 1;
    public static int ACTION_SCAN_BLE = 2;
    // Intent extras carrying the service parameters
    public static final String EXTRA_PARAM1 = "cn.org.nordevia.fast.service.extra.PARAM1";
    public static final String EXTRA_PARAM2 = "cn.org.nordevia.fast.service.extra.PARAM2";
    public static final String EXTRA_PARAM3 = "cn.org.nordevia.fast.service.extra.PARAM3";
    public static final String EXTRA_PARAM4 = "cn.org.nordevia.fast.service.extra.PARAM4";
    // Constants identifying the extras in the status broadcast
    public static final String EXTRA_SCAN_BIOTAG_COUNT = "scan_biotag_count";
    public static final String EXTRA_MATCH_BIOTAG_COUNT = "match_biotag_count";
    public static final String EXTRA_SCAN_BIO_TAG = "scan_bio_tag";
    public static final String EXTRA_SERVICE_CURRENT_ACTION = "service_current_action";
    public static final String EXTRA_IS_DESTROY = "is_destroy";
    // Action of the status broadcast sent by this service
    public static final String ACTION_RECEIVER =
            "cn.org.nordevia.fast.service.receiver";
    // Counters for started scans and matched bio-tags
    public static int sScanCount = 0;

    // Common Pet Bio-Tag Address
    public String mPetBioTagAddress;
    /**
     * Delay in milliseconds between scan restarts, taken from EXTRA_PARAM1 (1500 when absent); it
     * stays 0 until a scan request arrives.
     */
    public long mScanInterval;

    /**
     * Static, so shared by every instance in the process; raised once for each scan result whose
     * address equals mPetBioTagAddress and zeroed in onDestroy.
     */
    public static int sMatchCount = 0;
    // Handler for scheduling scans
    public Handler mHandler;
    /**
     * Set true by every startScan call, even one that returns early with the adapter off, and set
     * false only when setScanning(false) runs.
     */
    public boolean mScanning = false;
    // Scan scheduling criteria
    public List<ScanFilter> mScanFilters;
    /**
     * These low-latency settings and the single BIOTAG name filter are passed only on the scanner
     * path above API 23; the legacy path scans unfiltered.
     */
    public ScanSettings mScanSettings;
    public ScanFilter mScanFilter;
    // Used for Bluetooth Dog-Tag Pet
    public BluetoothAdapter mBluetoothAdapter;
    // Starting  for Android  6.0
    public BluetoothLeScanner mLEScanner;

    // Broadcast as EXTRA_IS_DESTROY, true while not scanning
    public boolean mIsStopped = false;
    // When set, only devices with this name are kept
    public String mDeviceName = null;
    // Caching the BLE(s) that was Scanned
    public List<SeaBluetoothDevice> mDevices = new ArrayList<>();
    /**
     * Read from PreferenceCache in onCreate; this service copies its values into AppConstants only
     * there.
     */
    public AppSettingModel appSettingModel;
    /**
     * Time of the last tighten-rope note; 0 means none yet, which lets the first weak-signal
     * update play at once.
     */
    public long lastTightenAlertTime = 0;
    /**
     * Time the pet tag was last heard or the far-away note last played; 0 lets the first other
     * device trigger the note.
     */
    public long lastPetSeenTime = 0;

    /**
     * Receives results of startLeScan, used up to API 23; each result goes to handleLeScan with
     * the raw advertisement bytes.
     */
    @SuppressWarnings("deprecation")
    // Device scan callback.
    public BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                    handleLeScan(device, rssi, scanRecord);
                }
            };

    // Device scan callback.
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ScanCallback mScanCallback = new ScanCallback() {
        // Only single results are handled; each one is passed on with its parsed ScanRecord to
        // handleScanRecord.
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            handleScanRecord(result.getDevice(), result.getRssi(), result.getScanRecord());

        }
    };

    /**
     * Asks the adapter to turn on; a missing or already enabled adapter is left as is.
     */
    private void enableBluetooth() {
        if (mBluetoothAdapter == null) {
            return;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        }
    }

    /**
     * Binding is not supported: any bind attempt throws, so the service runs only when started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind(Intent intent) ");
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, "onConfigurationChanged(Configuration newConfig) ");
        super.onConfigurationChanged(newConfig);
    }


    /**
     * initTrack runs first so startTime marks the service's creation, and initService creates
     * mHandler before anything posts to it. startForegroundNotification follows because callers
     * using startForegroundService on API 26 and above require startForeground soon after the
     * start. The looping player is only prepared here; onStartCommand starts it.
     */
    @Override
    public void onCreate() {

        Log.i(TAG, "onCreate()");

        initTrack();
        initService(getApplicationContext());
        initSettings();

        super.onCreate();

        startForegroundNotification();
        initNoKillPlayer();
        registerScreenReceiver();

    }
    /**
     * Creates the looping player from R.raw.no_kill without starting it; releaseNoKillPlayer nulls
     * it so startNoKillPlayer can build it again.
     */
    private void initNoKillPlayer() {
        mNoKillPlayer = MediaPlayer.create(getApplicationContext(), R.raw.no_kill);
        mNoKillPlayer.setLooping(true);
    }
    /**
     * Copies the stored settings into AppConstants as integers. rssiThreshold drives the
     * weak-signal check, heartbeatSeconds spaces tighten-rope notes and reportSeconds spaces
     * far-away notes. Integer.valueOf throws NumberFormatException if a stored value is not a
     * decimal integer, which aborts onCreate.
     */
    private void initSettings(){
        appSettingModel = PreferenceCache.getInstance(getApplicationContext())
                .getAppSetting();
        AppConstants.rssiThreshold = Integer.valueOf(appSettingModel.getRssiWarning());
        // 报警间隔
        AppConstants.heartbeatSeconds = Integer.valueOf(appSettingModel.getRssiWarningIntervalAdr());
        AppConstants.reportSeconds = Integer.valueOf(appSettingModel.getRssiScanTimeIngAdr());
    }

    /**
     * False when there is no adapter, so callers need no separate null check.
     */
    private boolean isBluetoothEnabled() {
        if (mBluetoothAdapter == null) {
            return false;
        } else {
            return mBluetoothAdapter.isEnabled();
        }
    }

    /**
     * Called from initService, handleIntent and each startScan, so the adapter is fetched again
     * each time. The scanner is only fetched on API 23 and above and only while still null; if the
     * adapter is off no scanner comes back and a later call tries again. Returns false without BLE
     * support or an adapter, and true otherwise, even when no scanner was obtained.
     */
    private boolean initBluetooth() {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false;
        }
        // Initializes a Bluetooth adapter. For API level 18 and above, get a reference to
        // BluetoothAdapter through BluetoothManager.
        BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            return false;
        }
        //获得扫描对象
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (mLEScanner == null)) {
            mLEScanner = mBluetoothAdapter.getBluetoothLeScanner();
        }

        return true;
    }

    @SuppressWarnings("deprecation")
    private void startScan() {

        // Set before the enabled check, so it reads true even when this call starts nothing.
        mScanning = true;

        // enable() returns before the adapter is on, and the adapter gives its scanner only once
        // it is: until then each restart skips its scan.
        if (!isBluetoothEnabled()) {
            return;
        }
        initBluetooth();
        // Up to and including API 23 the unfiltered legacy call is used even though a scanner may
        // exist; above it the BIOTAG filter applies. Each scanRunnable tick calls this again with
        // no stop in between.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mLEScanner.startScan(mScanFilters, mScanSettings, mScanCallback);
        }

        // Counts only scans actually started; calls that skip return before this.
        sScanCount++;

    }

    /**
     * Registers the screen on/off receiver at the highest priority only when DeviceUtils.isOppo()
     * holds on API 28 and above; unregisterScreenReceiver checks the same condition, so it only
     * undoes this registration.
     */
    private void registerScreenReceiver() {
        if(DeviceUtils.isOppo() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            mScreenFilter.addAction(Intent.ACTION_SCREEN_OFF);
            mScreenFilter.addAction(Intent.ACTION_SCREEN_ON);
            mScreenFilter.setPriority(Integer.MAX_VALUE);
            if(mScreenReceiver == null){
                mScreenReceiver = new ScreenReceiver();
            }
            this.registerReceiver(mScreenReceiver, mScreenFilter);
        }
    }

    /**
     * Starts the looping player from a new thread on every start command; starting a player that
     * is already playing leaves it playing.
     */
    private void playNoKillInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                startNoKillPlayer();
            }
        }).start();
    }

    /**
     * Rebuilds the player if releaseNoKillPlayer has nulled it, then starts it looping.
     */
    private void startNoKillPlayer() {
        if(mNoKillPlayer == null){
            mNoKillPlayer = MediaPlayer.create(getApplicationContext(), R.raw.no_kill);
            mNoKillPlayer.setLooping(true);
            mNoKillPlayer.start();
        }else{
            mNoKillPlayer.start();
        }

    }

    private void unregisterScreenReceiver() {
        if(DeviceUtils.isOppo() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            if(mScreenReceiver != null){
                this.unregisterReceiver(mScreenReceiver);
                mScreenReceiver = null;
            }
        }
    }


    /**
     * Scanning needs the intent's extras, so only the both, scan.ble and fallback branches call
     * handleIntent; locate only starts location. START_STICKY asks the system to recreate the
     * service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.i(TAG, "onStartCommand(Intent intent, int flags, int startId) ");

        playNoKillInBackground();
        // A service the system recreates after killing it gets a null intent, which is taken as an
        // empty action.
        String action = intent == null ? null : intent.getAction();
        int actionCode = resolveActionCode(action);
        // Example: a recreated service has a null intent, which resolves to ACTION_BOTH;
        // handleIntent returns at once, so only location restarts and no scan runs.
        if (actionCode == ACTION_BOTH) {
            handleIntent(intent);
            startLocation();
        } else if(actionCode == ACTION_LOCATE) {
            startLocation();

        } else if(actionCode == ACTION_SCAN_BLE) {
            handleIntent(intent);

        } else{
            handleIntent(intent);
            startLocation();
        }
        return START_STICKY;
    }

    // boradcast scan counts
    public void broadcastStatus() {
        // setPackage limits delivery to receivers in this app.
        Intent allServiceStatusIntent = new Intent(ACTION_RECEIVER);
        allServiceStatusIntent.setPackage(getPackageName());
        // indicate service is running or stop
        allServiceStatusIntent.putExtra(EXTRA_IS_DESTROY, mIsStopped);
        allServiceStatusIntent.putExtra(EXTRA_SCAN_BIOTAG_COUNT, sScanCount);
        allServiceStatusIntent.putExtra(EXTRA_MATCH_BIOTAG_COUNT, sMatchCount);
        // currentAction is the static value last set by a start helper in this process, and is
        // null if none ran.
        allServiceStatusIntent.putExtra(ScanBluetoothDevicesService.EXTRA_SERVICE_CURRENT_ACTION, currentAction);
        // The cast requires mDevices to be an ArrayList at this point.
        allServiceStatusIntent.putParcelableArrayListExtra(ScanBluetoothDevicesService.EXTRA_SCAN_BIO_TAG,
                (ArrayList<? extends Parcelable>) mDevices);

        this.sendBroadcast(allServiceStatusIntent);

    }


    /**
     * Starts this service to scan for bio-tags and locate with the given parameters.
     */

    public static void startBoth(Context context, long scan_interval, String device_name
            , String petBioTagAddress) {
        // The scan interval is put as a long, which handleScanIntent reads with getLongExtra; a
        // value of another type would fall back to 1500. On API 26 and above the start goes
        // through startForegroundService, which onCreate answers with startForeground.
        Intent service_intent = new Intent(context, ScanBluetoothDevicesService.class);
        service_intent.setAction("cn.org.nordevia.fast.service.action.both");
        service_intent.putExtra(EXTRA_PARAM1, scan_interval);
        service_intent.putExtra(EXTRA_PARAM2, device_name);
        service_intent.putExtra(EXTRA_PARAM3, petBioTagAddress);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(service_intent);
        }else{
            context.startService(service_intent);
        }

        // Set in the caller after the start request, not by the service; broadcastStatus reports
        // it as the current action.
        currentAction = "cn.org.nordevia.fast.service.action.both";
    }

    /**
     * Starts this service to scan for bio-tags with the given parameters.
     */
    public static void startScanBle(Context context, long scan_interval, String device_name
            , String petBioTagAddress) {
        Intent service_intent = new Intent(context, ScanBluetoothDevicesService.class);
        service_intent.setAction("cn.org.nordevia.fast.service.action.scan.ble");
        service_intent.putExtra(EXTRA_PARAM1, scan_interval);
        service_intent.putExtra(EXTRA_PARAM2, device_name);
        service_intent.putExtra(EXTRA_PARAM3, petBioTagAddress);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(service_intent);
        }else{
            context.startService(service_intent);
        }

        currentAction = "cn.org.nordevia.fast.service.action.scan.ble";
    }

    /**
     * Static and shared across the process; each start helper overwrites it, and no stop helper
     * clears it.
     */
    public static String currentAction;
    /**
     * PARAM1 and PARAM2 go in as strings; the locate action makes onStartCommand only call
     * startLocation, so no scan starts from this request.
     */
    public static void startLocate(Context context, String param1, String param2) {
        Intent service_intent = new Intent(context, ScanBluetoothDevicesService.class);
        service_intent.setAction("cn.org.nordevia.fast.service.action.locate");
        service_intent.putExtra(EXTRA_PARAM1, param1);
        service_intent.putExtra(EXTRA_PARAM2, param2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(service_intent);
        }else{
            context.startService(service_intent);
        }
        currentAction = "cn.org.nordevia.fast.service.action.locate";
    }

    /**
     * stopService names the service by its class, so each stop helper ends the whole service
     * whatever action it runs; onDestroy then stops both scanning and location.
     */
    public static void stopActionBoth(Context context) {

        Log.i(TAG, "stopActionBoth");
        Intent service_intent = new Intent(context, ScanBluetoothDevicesService.class);
        service_intent.setAction("cn.org.nordevia.fast.service.action.both");
        context.stopService(service_intent);

    }

    public static void stopActionLocation(Context context) {
        Log.i(TAG, "stopActionLocation");
        Intent service_intent = new Intent(context, ScanBluetoothDevicesService.class);
        service_intent.setAction("cn.org.nordevia.fast.service.action.locate");
        context.stopService(service_intent);
    }

    public static void stopActionScanBle(Context context) {
        Intent service_intent = new Intent(context, ScanBluetoothDevicesService.class);
        service_intent.setAction("cn.org.nordevia.fast.service.action.scan.ble");
        context.stopService(service_intent);
    }

    /**
     * The counters are static, so they are zeroed here; otherwise the next run would continue from
     * the last totals.
     */
    private void resetCounters() {
        sScanCount = 0;
        sMatchCount = 0;
    }

    /**
     * Always throws, whatever the arguments.
     */
    private void notYetImplemented(String tags, String message) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * setScanning(false) broadcasts the stopped status before resetCounters, so that last
     * broadcast still carries this run's counts. The location client is only stopped, not
     * released.
     */
    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        setScanning(false);

        resetCounters();

        stopLocationClient();

        stopNotePlayer();

        unregisterScreenReceiver();

        super.onDestroy();

        releaseNoKillPlayer();
    }

    private void releaseNoKillPlayer() {
        if(mNoKillPlayer != null){
            mNoKillPlayer.stop();
            mNoKillPlayer.release();
            mNoKillPlayer = null;
        }
    }

    /**
     * Like the other lifecycle overrides here, this only logs and defers to Service.
     */
    @Override
    public void onLowMemory() {
        Log.i(TAG, "onLowMemory()");
        super.onLowMemory();
    }

    @Override
    public void onRebind(Intent intent) {
        Log.i(TAG, "onRebind(Intent intent) ");
        super.onRebind(intent);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.i(TAG, "onStart(Intent intent, int startId)");
        super.onStart(intent, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.i(TAG, "onTaskRemoved(Intent rootIntent)");
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onTrimMemory(int level) {
        Log.i(TAG, "onTrimMemory(int level)");
        super.onTrimMemory(level);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "onUnbind(Intent intent)");
        return super.onUnbind(intent);
    }


    /**
     * mHandler runs on the main looper, so scanRunnable and everything it calls run on the main
     * thread. Without BLE or an adapter, a stop is requested for this service and the scan filters
     * stay null.
     */
    private void initService(Context context) {

        this.mHandler = new Handler(Looper.getMainLooper());

        if (!initBluetooth()) {
            stopActionScanBle(context);
            return;
        }

        this.initScanFilters();

    }

    /**
     * Matches only devices advertising the name BIOTAG; these objects are used only by the scanner
     * path in startScan, above API 23.
     */
    private void initScanFilters() {
        mScanFilters = new ArrayList<>();
        mScanFilter = new ScanFilter.Builder().setDeviceName("BIOTAG").build();
        mScanFilters.add(mScanFilter);
        mScanSettings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();

    }

    /**
     * An empty action, including the null from a recreated service, and any unknown action both
     * count as ACTION_BOTH.
     */
    private int resolveActionCode(String action_code) {

        if (TextUtils.isEmpty(action_code)) {
            return ACTION_BOTH;
        }
        if ("cn.org.nordevia.fast.service.action.both".equals(action_code)) {
            return ACTION_BOTH;
        } else if ("cn.org.nordevia.fast.service.action.locate".equals(action_code)) {
            return ACTION_LOCATE;
        } else if ("cn.org.nordevia.fast.service.action.scan.ble".equals(action_code)) {
            return ACTION_SCAN_BLE;
        } else {
            return ACTION_BOTH;
        }
    }

    /**
     * Prepares Bluetooth and handles the scan request carried by the intent. Without an intent
     * there is no scan request.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }


        // If Bluetooth cannot be set up, setScanning(false) broadcasts a stopped status instead.
        if (initBluetooth()) {
            if (isBluetoothEnabled()) {
                handleScanIntent(intent);
            } else {
                // The scan is begun right after enabling, without waiting, so the first real scan
                // comes on the first scanRunnable tick after the adapter reports on.
                enableBluetooth();
                handleScanIntent(intent);
            }
        } else {
            setScanning(false);
        }
    }

    private void handleScanIntent(Intent intent) {
        final String action = intent.getAction();
        // The scan.ble and both actions read the extras startScanBle and startBoth put and begin a
        // scan. Any other action leaves scanning as it was.
        if ("cn.org.nordevia.fast.service.action.scan.ble".equals(action)
                || "cn.org.nordevia.fast.service.action.both".equals(action)) {
            // A missing interval extra means 1500 ms. deviceName and petBioTagAddress may be null,
            // which turns off the name filter and the pet match.
            final long scanInterval = intent.getLongExtra(EXTRA_PARAM1, 1500L);
            final String deviceName = intent.getStringExtra(EXTRA_PARAM2);
            final String petBioTagAddress = intent.getStringExtra(EXTRA_PARAM3);
            beginScan(scanInterval, deviceName, petBioTagAddress);
        }

    }

    /**
     * The parameters must be stored before setScanning, which reads mScanInterval for the first
     * post; the other two are used for each scan result.
     */
    private void beginScan(long scanInterval, String deviceName, String petBioTagAddress) {
        this.mScanInterval = scanInterval;
        this.mDeviceName = deviceName;
        this.mPetBioTagAddress = petBioTagAddress;
        setScanning(true);

    }
    /**
     * Number of in-range location updates reported, shown in the broadcast text; onDestroy does
     * not reset it.
     */
    public int locateCount;
    /**
     * On API 26 and above the channel is created first with high importance, because a
     * notification posted to a missing channel is not shown; startForeground then uses id 1.
     */
    private void startForegroundNotification() {
        // foreground notification

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH));
        }

        startForeground(1, buildNotification());

    }

    /**
     * Built on NOTIFICATION_CHANNEL_ID with setAutoCancel(false), so tapping it does not dismiss
     * it.
     */
    private Notification buildNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(),
                NOTIFICATION_CHANNEL_ID)
                .setContentTitle(this.getResources().getString(R.string.app_name))
                .setContentText(this.getResources().getString(R.string.context_of_notification))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(false)
                .setTicker("ticker message");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }
        return builder.build();
    }

    // Restarts the scan, broadcasts the status and schedules itself again
    public Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            if (mScanSettings != null) {
                Log.i(TAG, "current ScanMode : " + mScanSettings.getScanMode());
            }
            Log.i(TAG, "loop scan the bluetooth mDevices Runnable : leScanRunnable");
            startScan();
            broadcastStatus();
            // The chain continues until setScanning removes it. Example: with an interval of 1500,
            // setScanning scans at 0 and ticks follow at 1500, 3000 and so on; an interval of 0
            // would repost at once on the main thread.
            mHandler.postDelayed(scanRunnable, mScanInterval);
        }
    };

    /**
     * mIsStopped is always the inverse of the requested state, and every call broadcasts once.
     * Starting posts scanRunnable after mScanInterval and also scans now, so the first restart
     * comes one interval later; a loop already running (a later start command) is replaced.
     */
    private void setScanning(final boolean scanning) {

        mIsStopped = !scanning;

        if (scanning) {
            mHandler.removeCallbacks(scanRunnable);
            mHandler.postDelayed(scanRunnable, mScanInterval);
            startScan();
        } else {
            mScanning = false;

            mHandler.removeCallbacks(scanRunnable);

            // This must use the same version split as startScan, so the stop goes to the API that
            // the scan was started with. With the adapter off, or no scanner yet, no scan runs.
            if (isBluetoothEnabled() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            } else if (isBluetoothEnabled() && mLEScanner != null) {
                mLEScanner.stopScan(mScanCallback);
            }

        }

        broadcastStatus();

    }

    /**
     * Legacy results are unfiltered, so any device may arrive here. The name comes from the
     * device, or else from ScanRecordParser on the raw advertisement; devices with neither are
     * dropped. The raw bytes are kept as manufacture data for checkBioTagMatch.
     */
    @SuppressWarnings("deprecation")
    private void handleLeScan(BluetoothDevice bluetoothDevice,
                              int rssi, byte[] scanRecord) {

        SeaBluetoothDevice mDevice = new SeaBluetoothDevice();
        if (TextUtils.isEmpty(bluetoothDevice.getName())) {
            UuidGroup uuidGroup = ScanRecordParser.parseAdvertisingData(scanRecord);
            if (TextUtils.isEmpty(uuidGroup.getName())) {
                return;
            }
            mDevice.setDeviceName(uuidGroup.getName());
        } else {
            mDevice.setDeviceName(bluetoothDevice.getName());
        }

        mDevice.setBluetoothDevice(bluetoothDevice);
        mDevice.setRssi(rssi);
        mDevice.setManufactureData(scanRecord);

        checkBioTagMatch(mDevice);

        evaluateDevice(bluetoothDevice,mDevice);
    }

    /**
     * Same flow as handleLeScan for the newer API: the name falls back to ScanRecord.getDeviceName
     * and the raw record bytes come from getBytes.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleScanRecord(BluetoothDevice bluetoothDevice,
                                  int rssi, ScanRecord scanRecord)

    {

        SeaBluetoothDevice mDevice = new SeaBluetoothDevice();
        if (TextUtils.isEmpty(bluetoothDevice.getName())) {
            String deviceName = scanRecord.getDeviceName();
            if (TextUtils.isEmpty(deviceName)) {
                return;
            }
            mDevice.setDeviceName(deviceName);
        } else {
            mDevice.setDeviceName(bluetoothDevice.getName());
        }

        mDevice.setBluetoothDevice(bluetoothDevice);
        mDevice.setRssi(rssi);
        mDevice.setManufactureData(scanRecord.getBytes());

        // checkBioTagMatch must run before evaluateDevice, which may store this object in mDevices
        // along with its bioTag flag.
        checkBioTagMatch(mDevice);

        evaluateDevice(bluetoothDevice,mDevice);

    }

    /**
     * 检测设备情况，播放音频
     * @param bluetoothDevice 硬件设备
     * @param mDevice 配置文件转换后的设备
     */
    private void evaluateDevice(BluetoothDevice bluetoothDevice,SeaBluetoothDevice mDevice) {

        // mPetBioTagAddress may be null, in which case no device matches and every result takes
        // the far-away branch.
        if (bluetoothDevice.getAddress().equals(mPetBioTagAddress)) {

            Log.i(TAG, "mPetBioTagAddress : " + mPetBioTagAddress
                    + "; bluetoothDevice mac : " + bluetoothDevice.getAddress()
                    + "; rssi : " + mDevice.getRssi()
            );
            sMatchCount++;
            lastPetSeenTime = System.currentTimeMillis();
        } else {

            long currentTimeMillis = System.currentTimeMillis();
            // The far-away note is requested at most once per reportSeconds while only other
            // devices are heard. Example: reportSeconds 10, pet last heard 12 s ago and another
            // device heard now: 12000 > 10000, so the note is requested and the timer restarts;
            // another device 5 s later stays silent.
            if(lastPetSeenTime > 0 && currentTimeMillis - lastPetSeenTime <= AppConstants.reportSeconds *1000){
            } else {
                playNoteIfMapVisible(R.raw.note_pet_far_away);
                lastPetSeenTime = System.currentTimeMillis();
            }


        }

        // A first sighting is appended and never alerts; only an address already cached has its
        // RSSI compared.
        if (!updateExistingDevice(mDevice, mDevices)) {
            mDevices.add(mDevice);
        } else {
            // RSSI is negative dBm, so a lower value is weaker. With rssiThreshold -80, a reading
            // of -85 requests the tighten-rope note, at most once per heartbeatSeconds. This
            // applies to any cached device, not only the pet tag.
            if (mDevice.getRssi() < AppConstants.rssiThreshold) {

                long currentTimeMillis = System.currentTimeMillis();
                if(lastTightenAlertTime > 0 && currentTimeMillis - lastTightenAlertTime <= AppConstants.heartbeatSeconds *1000){
                } else {
                    playNoteIfMapVisible(R.raw.note_tighten_the_tow_rope);
                    lastTightenAlertTime = System.currentTimeMillis();
                }
            }

        }

        // With a name set, mDevices is replaced by a new list holding only entries with that exact
        // name, so a device with another name is appended above and removed again here.
        if (!TextUtils.isEmpty(mDeviceName)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mDevices = filterDevicesByName(mDeviceName);
            } else {
                mDevices = filterDevices(mDevices, mDeviceName);
            }

        }
    }

    /**
     * Each colon-separated octet of the MAC is parsed into bioTagInfo; for example,
     * AA:BB:CC:DD:EE:FF gives 170, 187, 204, 221, 238, 255, and a malformed part throws
     * NumberFormatException. Without manufacture data the bioTag flag is left unchanged; otherwise
     * CryptoUtils.verify on the address and the data decides it.
     */
    private void checkBioTagMatch(SeaBluetoothDevice mDevice) {
        String[] realTagInfo = mDevice.getBluetoothDevice()
                .getAddress().split(":");

        int[] bioTagInfo = new int[6];

        int idx = 0;
        for (String address : realTagInfo) {
            bioTagInfo[idx] = parseHex(address);
            idx++;
        }

        if (mDevice.getManufactureData() == null) {

            return;
        }
        if (new CryptoUtils().verify(mDevice.getBluetoothDevice().getAddress(), mDevice.getManufactureData())) {
            mDevice.setBioTag(true);
        } else {
            mDevice.setBioTag(false);
        }
    }

    /**
     * Parses base 16, so "1F" gives 31; a leading sign is accepted and any other non-hex character
     * throws NumberFormatException.
     */
    public static int parseHex(String hex) {
        return Integer.parseInt(hex, 16);
    }

    /**
     * Works on the field rather than a parameter. An empty name returns the same list object;
     * otherwise it returns a new list of exact name matches in the same order.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private List<SeaBluetoothDevice> filterDevicesByName(String bleName) {


        if (TextUtils.isEmpty(bleName)) {
            return mDevices;
        }

        return mDevices.stream()
                .filter(device -> bleName.equals(device.getDeviceName()))

                .collect(Collectors.toList());


    }

    /**
     * Counterpart of filterDevicesByName below API 24, keeping entries whose name equals bleName
     * exactly; an empty name returns the given list itself.
     */
    private List<SeaBluetoothDevice> filterDevices(List<SeaBluetoothDevice> deviceModelList, final String bleName) {

        if (TextUtils.isEmpty(bleName)) {
            return deviceModelList;
        }

        return ListFilter.filter(deviceModelList, new Predicate<SeaBluetoothDevice>() {
            @Override
            public boolean test(SeaBluetoothDevice deviceModel) {
                return bleName.equals(deviceModel.getDeviceName());
            }
        });

    }

    /**
     * Finds the first cached entry with the same address and copies only the RSSI into it, so the
     * name, data and bioTag flag stay from the first sighting. The parameter mDevices hides the
     * field of the same name.
     */
    public boolean updateExistingDevice(@NonNull SeaBluetoothDevice deviceModel, @NonNull List<SeaBluetoothDevice> mDevices) {
        boolean updateDeviceStatus = false;


        for (SeaBluetoothDevice cacheDeviceModel : mDevices) {
            if (cacheDeviceModel.getBluetoothDevice().getAddress().equals(deviceModel.getBluetoothDevice().getAddress())) {
                cacheDeviceModel.setRssi(deviceModel.getRssi());
                updateDeviceStatus = true;
                break;
            }

        }

        return updateDeviceStatus;
    }

    /////////////////// trace //////////////////////////
    public static final String NOTIFICATION_CHANNEL_ID = "Bio-Tag001";
    public static final String NOTIFICATION_CHANNEL_NAME = "Bio-Tag";
    public static final int NOTIFICATION_ID = 456;
    /**
     * Set once in onCreate; elapsed time is measured from here, not from the first location.
     */
    public long startTime;
    public long lastLocationTime;
    /**
     * Locations that make up the track, in arrival order; null until initTrack or the first track
     * update creates it.
     */
    public List<AMapLocation> locations;

    private void initTrack() {

        // The track's start time is set on every device. The location list is only set up on Oppo
        // devices at API 28 and above; the later track updates create it if it is missing.
        startTime = System.currentTimeMillis();
        if(DeviceUtils.isOppo() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){

            locations = new ArrayList<>();
        }
    }

    public String durationText;
    public String distanceText;

    /**
     * Works like updateTrack, but only when DeviceUtils.isOppo() holds on API 28 and above. When
     * the list is missing it is only created, so that location is not stored.
     */
    private void recordLocation(AMapLocation location) {
        if(DeviceUtils.isOppo() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            lastLocationTime = System.currentTimeMillis();
            if (locations == null) {
                locations = new ArrayList<>();
            } else {
                locations.add(location);
            }

            durationText = formatDuration();
            distanceText = formatDistance(locations);
        }
    }

    /**
     * Called for each in-range location. If the list is still null, this call only creates it and
     * does not store the location, so where initTrack skipped the list the first location is left
     * out. Both texts are recomputed from the whole list each time.
     */
    private void updateTrack(AMapLocation location) {
        lastLocationTime = System.currentTimeMillis();
        if (locations == null) {
            locations = new ArrayList<>();
        } else {
            locations.add(location);
        }

        durationText = formatDuration();
        distanceText = formatDistance(locations);
    }

    /**
     * Example: created at 0 with the last location at 90500 ms gives 90.5, which formatDuration
     * truncates to 90.
     */
    private float getElapsedSeconds() {
        return (lastLocationTime - startTime) / 1000.0F;
    }

    private String formatDuration() {
        return AppUtils.formatDuration((int) getElapsedSeconds());
    }

    // Total distance in kilometers with two decimals
    private String formatDistance(List<AMapLocation> locations) {
        // Locale.CHINA pins a dot as the decimal mark, which playDistanceNote relies on when it
        // parses this text; for example, 1234.5 m gives "1.23".
        return String.format(Locale.CHINA, "%.2f", Double.valueOf(calculateDistance(locations) / 1000.0));
    }

    // Sum of the straight-line distances between consecutive locations, in meters
    private float calculateDistance(List<AMapLocation> locations) {
        // Null, empty or single-entry lists give 0. Example: three locations 100 m and then 150 m
        // apart give 250.
        float distance = 0.0F;
        if (locations != null && locations.size() != 0) {
            int index = 0;
            while (index < locations.size() - 1) {
                AMapLocation start = locations.get(index);
                index++;
                AMapLocation end = locations.get(index);
                distance = distance + AMapUtils.calculateLineDistance(
                        new LatLng(start.getLatitude(), start.getLongitude()),
                        new LatLng(end.getLatitude(), end.getLongitude()));
            }
        }
        return distance;
    }

    /////////////////// trace end //////////////////////////

    /////////////////// location //////////////////////////
    //声明AMapLocationClient类对象
    public AMapLocationClient mLocationClient;
    //声明定位回调监听器
    public AMapLocationListener mLocationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation location) {
            // Both limits are exclusive, so a speed equal to AppConstants.maxSpeed or minSpeed is
            // rejected; rejected locations neither extend the track nor broadcast.
            float speed = location.getSpeed();
            boolean outOfSpeedRange = speed >= AppConstants.maxSpeed
                    || speed <= AppConstants.minSpeed;
            if (outOfSpeedRange) {
                // too fast or too slow
            } else {
                updateTrack(location);
                // Runs after updateTrack, so it sees the distance including this location.
                playDistanceNote(distanceText);
                reportLocation(location);
                Log.i("LocationServiceBg", "lat : " + location.getLatitude() + "; long : " + location.getLongitude());
            }

        }

        // Builds a text report with the running count and callback time, then sends it with the
        // location and the latest duration and distance texts as a location_in_background
        // broadcast limited to this app.
        private void reportLocation(AMapLocation location) {
            locateCount++;
            long currentTimeMillis = System.currentTimeMillis();
            StringBuffer sb = new StringBuffer();

            sb.append("定位完成" + " 第"+locateCount+"次" + "\n");
            sb.append("回调时间: " + TraceFormatter.formatTime(currentTimeMillis, null) + "\n");
            if (null == location) {
                sb.append("定位失败："+"location is null!!!!!!!");
            } else {
                sb.append(TraceFormatter.formatLocation(location));
            }

            Intent broadcast = new Intent("location_in_background");
            broadcast.setPackage(ScanBluetoothDevicesService.this.getPackageName());
            broadcast.putExtra("result", sb.toString());
            broadcast.putExtra("location_result", location);
            broadcast.putExtra("duration", durationText);
            broadcast.putExtra("distance", distanceText);

            ScanBluetoothDevicesService.this.sendBroadcast(broadcast);
        }
    };

    public AMapLocationClientOption mLocationOption;

    /**
     * Looping player created in onCreate, started on each start command and released in onDestroy.
     */
    public MediaPlayer mNoKillPlayer;

    /**
     * Each call stops any running client, reuses it and applies a fresh option: continuous
     * updates, no cached locations, one every AppConstants.pollIntervalMs. A later start command
     * therefore restarts location rather than adding a second client.
     */
    public void startLocation(){

        // stop old mLocationClient
        stopLocationClient();


        if (mLocationClient == null) {
            // init the AMapLocationClient
            mLocationClient = new AMapLocationClient(getApplicationContext());
        }

        //init the AMapLocationClientOption
        mLocationOption = new AMapLocationClientOption();
        //apply the mLocationOption
        mLocationOption.setOnceLocation(false);
        mLocationOption.setLocationCacheEnable(false);
        //  the poll interval
        mLocationOption.setInterval( AppConstants.pollIntervalMs);



        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //启动定位
        mLocationClient.startLocation();

    }

    /**
     * Only stops updates; the client stays for reuse by startLocation.
     */
    public void stopLocationClient(){
        if (null != mLocationClient) {
            mLocationClient.stopLocation();
        }
    }

    /**
     * Parses the two-decimal text, so a note plays only when the distance rounds to exactly 1.00
     * to 9.00 km. Example: 1.004 km gives "1.00" and plays one_kilometers, while 1.006 km gives
     * "1.01" and plays nothing. Every location that keeps the text at a whole number requests the
     * note again.
     */
    private void playDistanceNote(String distanceText){
        if(TextUtils.isEmpty(distanceText)){
            return;
        }

        double distance = Float.valueOf(distanceText).floatValue();
        if(distance == 1.0) {
            // 1 km
            playNoteIfMapVisible(R.raw.one_kilometers);
        }else if(distance == 2.0) {
            playNoteIfMapVisible(R.raw.two_kilometers);
        }else if(distance == 3.0) {
            playNoteIfMapVisible(R.raw.three_kilometers);
        }else if(distance == 4.0) {
            playNoteIfMapVisible(R.raw.four_kilometers);
        }else if(distance == 5.0) {
            playNoteIfMapVisible(R.raw.five_kilometers);
        }else if(distance == 6.0) {
            playNoteIfMapVisible(R.raw.six_kilometers);
        }else if(distance == 7.0) {
            playNoteIfMapVisible(R.raw.seven_kilometers);
        }else if(distance == 8.0) {
            playNoteIfMapVisible(R.raw.eight_kilometers);
        }else if(distance == 9.0) {
            playNoteIfMapVisible(R.raw.nine_kilometers);
        }

    }

    /**
     * Plays only while the top activity's name contains WalkDogStartMapActivity's class name, on a
     * new thread each time.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void playNoteIfMapVisible(final int note_res) {
        String top = AppUtils.getTopActivityName(getApplicationContext());
        if(!TextUtils.isEmpty(top) &&
                top.contains(WalkDogStartMapActivity.class.getName())){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    playNote(note_res);
                }
            }).start();

        }
    }

    /**
     * A player is created only when none exists, and it releases itself through stopNotePlayer
     * when it completes. While one exists, start is called on it again, so it plays the note it
     * was created with.
     */
    private void playNote(int alert_res) {
        if (notePlayer == null) {
            notePlayer = MediaPlayer.create(getApplicationContext(), alert_res);
            notePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopNotePlayer();
                }
            });
            notePlayer.setLooping(false);
            notePlayer.start();
        } else {
            notePlayer.start();
        }
    }
    /**
     * Holds the current note until completion or onDestroy; null means the next playNote creates a
     * fresh one.
     */
    public MediaPlayer notePlayer;
    /**
     * Gets its actions only in registerScreenReceiver.
     */
    public IntentFilter mScreenFilter = new IntentFilter();
    public ScreenReceiver mScreenReceiver;

    /**
     * Creates the note player and its release-on-completion listener without starting it,
     * replacing any player held in the field.
     */
    private void prepareNote(int alert_res) {
        notePlayer = MediaPlayer.create(getApplicationContext(), alert_res);

        notePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopNotePlayer();
            }
        });
        notePlayer.setLooping(false);

    }

    /**
     * Nulling the field after release lets playNote create the next player.
     */
    private void stopNotePlayer() {
        if (notePlayer != null) {
            notePlayer.stop();
            notePlayer.release();
            notePlayer = null;
        }
    }
}
