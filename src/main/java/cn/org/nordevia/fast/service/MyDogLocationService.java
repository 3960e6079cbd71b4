/*
 * Android service that runs AMap continuous location and broadcasts each result as a text report
 * within the app's own package. startLocation stops any running request, reuses or creates the
 * client, applies a continuous, cache-free option with a 10-second interval, and registers
 * locationListener; each callback goes to handleLocation, which counts it and sends the broadcast.
 * On Android 8.0 and later onCreate moves the service to the foreground. A GPS status listener
 * logs satellite counts from locationManager, which initLocationManager fills.
 */
package cn.org.nordevia.fast.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.trace.format.TraceFormatter;

import cn.org.nordevia.fast.R;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.util.Iterator;

/**
 * 高德定位器实现
 */
public class MyDogLocationService extends Service {

    public static final String TAG = "MyDogLocationService";

    /**定位次数**/
    public int locationCount = 0;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 8.0以上的
            // From Android 8.0, a started background service must go foreground to keep running,
            // with a notification on a registered channel: the walk's own, as the scan service
            // shows it. The notification id must not be 0.
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(
                    ScanBluetoothDevicesService.NOTIFICATION_CHANNEL_ID, ScanBluetoothDevicesService.NOTIFICATION_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH));
            // Runs in onCreate, so it happens once per service instance, before any start command
            // is handled.
            startForeground(1, new NotificationCompat.Builder(this, ScanBluetoothDevicesService.NOTIFICATION_CHANNEL_ID)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.context_of_notification))
                    .setSmallIcon(R.mipmap.ic_launcher).build());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the system kills the process, it recreates the service and calls this again with a
        // null intent; the intent is not read here, so that case needs no handling.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Stays null until initLocationManager runs. The GPS status handler reads it.
     */
    public LocationManager locationManager;
    private void initLocationManager() {
        // Taken from the application context, so the manager does not hold a reference to this
        // service instance.
        locationManager = (LocationManager)getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public android.location.GpsStatus.Listener gpsStatusListener = new android.location.GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {
            switch (event) {
                //第一次定位
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    Log.i("MyDogLocationService", "第一次定位");
                    break;
                //卫星状态改变
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    Log.i("MyDogLocationService", "卫星状态改变");
                    try {
                        // 卫星状态
                        GpsStatus gpsStatus = locationManager.getGpsStatus(null);
                        int maxSatellites = gpsStatus.getMaxSatellites();
                        // 创建一个迭代器保存所有卫星
                        Iterator<GpsSatellite> iters = gpsStatus.getSatellites().iterator();
                        int count = 0;
                        int valitedCount = 0;
                        // The walk is capped by maxSatellites; valitedCount includes only
                        // satellites marked usedInFix, so 8 seen with 5 used prints 8 and 5.
                        while (iters.hasNext() && count <= maxSatellites) {
                            count++;
                            GpsSatellite s = iters.next();
                            if(s.usedInFix()) {
                                valitedCount++;
                            }
                        }

                        System.out.println("搜索到：" + count + "颗卫星");
                        System.out.println("有效卫星：" + valitedCount + "颗");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                //定位启动
                case GpsStatus.GPS_EVENT_STARTED:
                    Log.i("MyDogLocationService", "定位启动");
                    break;
                //定位结束
                case GpsStatus.GPS_EVENT_STOPPED:
                    Log.i("MyDogLocationService", "定位结束");
                    break;
            }
        }
    };

    /**
     * 声明AMapLocationClient类对象，定位发起端
     */
    public AMapLocationClient locationClient = null;

    public AMapLocationClientOption locationOption = null;


    /**
     * 启动高德定位服务
     */
    public void startLocation(){
        // 先停止已有的定位
        stopLocation();
        // The client outlives stopLocation, so a restart reuses it, while the option object is
        // rebuilt on every call.
        if(null == locationClient) {
            //初始化定位
            locationClient = new AMapLocationClient(getApplicationContext());
        }
        //初始化定位参数
        locationOption = new AMapLocationClientOption();

        locationOption.setOnceLocation(false);// 连续定位
        locationOption.setLocationCacheEnable(false); // 禁用本地定位缓存
        // The interval is in milliseconds: 10000 requests a fix every 10 seconds.
        locationOption.setInterval(10000);

        //设置定位参数
        locationClient.setLocationOption(locationOption);
        //设置定位监听
        locationClient.setLocationListener(locationListener);
        // Results arrive through locationListener, which forwards each one to handleLocation.
        locationClient.startLocation();// 开始定位
    }


    /**
     * 停止高德定位
     */
    public void stopLocation(){
        // Does nothing before the first startLocation; it stops the client without destroying it,
        // so startLocation can restart the same client.
        if (null != locationClient) {
            locationClient.stopLocation();
        }
    }

    /**
     * 位置回调监听
     */
    public AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // Called even when the location is null, so the failure is counted and broadcast; only
            // the log line below needs a non-null value.
            handleLocation(amapLocation);
            if (null != amapLocation) {
                Log.i("LocationService", "lat : " + amapLocation.getLatitude() + "; long : " + amapLocation.getLongitude());
            }
        }

    };

    /**
     * 广播定位结果
     * @param location
     */
    private void handleLocation(AMapLocation location){
        // Counts every callback, failed ones included, and is never reset, so the number keeps
        // rising across restarts of location.
        locationCount++;
        long timestamp = System.currentTimeMillis();
        // For the third callback the text starts with "定位完成 第3次", then the callback time, then
        // either the formatted location or the failure line.
        StringBuffer sb = new StringBuffer();
        sb.append("定位完成 " + "第" + locationCount + "次" + "\n");
        sb.append("回调时间: " + TraceFormatter.formatTime(timestamp, null) + "\n");
        if (null == location) {
            sb.append("定位失败：" + "location is null!!!!!!!");
        } else {
            sb.append(TraceFormatter.formatLocation(location));
        }

        // setPackage limits delivery to receivers in this app that listen for the action
        // "test_tttt"; "result" carries the text, and the AMapLocation, possibly null, travels
        // under the key "location result : ".
        Intent intent = new Intent("test_tttt");
        intent.setPackage(getPackageName());
        intent.putExtra("result", sb.toString());
        intent.putExtra("location result : ", location);
        sendBroadcast(intent);

    }
}
