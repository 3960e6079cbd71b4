/*
 * Collects facts about the device, network, locale, display and app from the Android application
 * context, and stores each result in a public field. One shared instance comes from
 * getDeviceInfoUtilInstance. Some getters re-read the system on every call, such as country,
 * display metrics, build info, SIM data, IP and Wi-Fi. Others keep the first usable value, such as
 * deviceId, deviceLanguage, imei, packageName, appVersion and the MAC addresses. getDeviceId
 * chains getImei, getSystemMacAddr, getSystemAndroidId and getUuid, and hashes the result with
 * getMD5String. getNetworkType and getNetWorkClass turn connectivity into the NetConstants network
 * codes.
 */
package cn.org.nordevia.fast.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class DeviceInfoUtil {

    public static final String TAG = DeviceInfoUtil.class.getSimpleName();

    /**
     * Only getDeviceInfoUtilInstance sets this. The application context of the first call is kept,
     * and contexts passed later are ignored.
     */
    public static DeviceInfoUtil instance = null;

    public Context mApplicationContext;

    public int deviceType;                    // 设备类型：1 平板电脑，2 其他
    public String deviceOsVersion;            // 当前系统版本号
    public String deviceName;                 // 设备型号
    public String deviceManufacture;          // 设备制造商
    public String countryCode;                // 国家码
    public String simCardCountry;             // SIM 卡国家
    public String simCardOperator;            // SIM 卡运营商
    public String wifiBssid;                  // Wifi 的 BSSID
    public String wifiSsid;                   // Wifi 的 SSID
    public int screenWidth;                   // 屏幕宽度（px）
    public int screenHeight;                  // 屏幕高度（px）
    public int densityDpi;                    // 屏幕像素密度（像素密度）
    public String deviceLanguage;             // 设备语言
    public String deviceId;                   // MD5(IMEI) >> MD5(系统MAC) >> MD5(AndroidID) >> MD5(UUID)
    public String appVersion;                 // 当前版本号
    public String packageName;                // 程序包名

    public String imei;                       // 国际移动装备辨识码
    public String imsi;                       // SIM 卡序列号
    public String ip;                         // IP 地址信息
    public String uuid;                       // UUID
    public String systemMacAddr;              // 设备系统 MAC 地址
    public String eth0Mac;                    // 设备网口 MAC 地址
    public String networkType;

    /**
     * A null context leaves mApplicationContext null, and every getter that uses it will then
     * throw NullPointerException. Only the given context's application context is stored.
     */
    public DeviceInfoUtil(Context context){
        if(context == null){
            Log.w(TAG, "input parameter is null!");
            return;
        }
        mApplicationContext = context.getApplicationContext();
    }

    // convert array of bytes into string of hex values
    public static String convertMac(byte[] macBytes) {
        // Returns null rather than an empty string, so getSystemMacAddr can tell "no hardware
        // address" apart from a real one.
        if(macBytes == null) {
            return null;
        }
        StringBuilder strbuilder = new StringBuilder();
        // iterate the macBytes via foreach loop
        // convert decimal byte value into hex value
        // append value into the strbuilder
        for (byte macByte :
                macBytes) {
            // For a byte argument, %02X prints the unsigned value, so -1 becomes "FF"; the bytes
            // {0x0A, -1} build "0A:FF:".
            strbuilder.append(String.format("%02X:", macByte));
        }
        // there will be always a last colon, which should be removed
        if (strbuilder.length() > 0) {
            // An empty array appends nothing, so nothing is trimmed and the result is "".
            strbuilder.deleteCharAt(strbuilder.length() - 1);
        }
        return strbuilder.toString();
    }

    /**
     * synchronized so that two threads calling at once cannot each create their own instance.
     */
    public synchronized static DeviceInfoUtil getDeviceInfoUtilInstance(Context context){
        if(instance == null){
            instance = new DeviceInfoUtil(context);
        }
        return instance;
    }

    public static String getMD5String(String deviceId) {
        String encryptedDeviceId= "";
        // Null or empty input returns "" without hashing; "" is also returned if MD5 is
        // unavailable, because the catch below keeps the initial value.
        if(deviceId == null || deviceId.equals("")){
            return encryptedDeviceId;
        }
        try {
            MessageDigest md5Digest = MessageDigest.getInstance("MD5");
            char[] charArray = deviceId.toCharArray();
            byte[] byteArray = new byte[charArray.length];
            // The hash input is the low 8 bits of each char, not a charset encoding; changing this
            // would change every id already derived from it.
            for (int i = 0; i < charArray.length; i++){
                byteArray[i] = (byte) charArray[i];
            }
            byte[] md5Bytes = md5Digest.digest(byteArray);
            StringBuffer hexValue = new StringBuffer();
            for (int i = 0; i < md5Bytes.length; i++) {
                // Masking with 0xff maps a signed byte to 0..255, and values below 16 get a
                // leading "0" (0x0a gives "0a", not "a"), so a digest is always 32 lowercase hex
                // characters.
                int val = ((int) md5Bytes[i]) & 0xff;
                if (val < 16) {
                    hexValue.append("0");
                }
                hexValue.append(Integer.toHexString(val));
            }
            encryptedDeviceId = hexValue.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedDeviceId;
    }

    /**
     * get the country info
     * @return eg US, CN
     */
    public String getCountryCode() {
        // Read afresh on every call, unlike getDeviceLanguage, which keeps its first result.
        countryCode = Locale.getDefault().getCountry();
        return countryCode;
    }

    public int getDensityDpi() {
        DisplayMetrics displayMetrics = getDisplayMetrics();
        densityDpi = displayMetrics.densityDpi;
        return densityDpi;
    }


    /**
     * deviceId 依次取第一个非空的值并缓存：
     *
     *      MD5(IMEI) >> MD5(系统MAC) >> MD5(AndroidID) >> MD5(随机 UUID)
     */
    public String getDeviceId() {
        // Once set, deviceId is never recomputed for this instance, even if the IMEI or a MAC
        // address becomes available later.
        if (deviceId == null) {
            String imei = getImei();
            if (!TextUtils.isEmpty(imei)) {
                deviceId = getMD5String(imei);
                return deviceId;
            } else {
                String macAddr = getSystemMacAddr();
                if (!TextUtils.isEmpty(macAddr)) {
                    deviceId = getMD5String(macAddr);
                    return deviceId;
                } else {
                    String androidId = getSystemAndroidId();
                    if (!TextUtils.isEmpty(androidId)) {
                        deviceId = getMD5String(androidId);
                        return deviceId;
                    } else {
                        // getUuid already returns an MD5 of a fresh random UUID, so this value is
                        // not hashed again; another instance would draw a different value.
                        deviceId = getUuid();
                        return deviceId;
                    }
                }
            }
        } else {
            return deviceId;
        }
    }

    public String getDeviceLanguage(){

        // Cached after the first call, so a locale change later in the process is not reflected.
        if(deviceLanguage == null){
            String language = Locale.getDefault().getLanguage();
            String country = Locale.getDefault().getCountry();
            // For example, a locale of zh with country TW gives "zh-TW", which maps to "zh-Hant";
            // every tag except zh-CN and zh-TW ends up as "en".
            String languageTag = language+"-"+country;

            if(languageTag.equals("zh-CN")){
                deviceLanguage = "zh-Hans";
            }else if(languageTag.equals("zh-TW")){
                deviceLanguage = "zh-Hant";
            }else if(languageTag.equals("zh-HK")){
                deviceLanguage = "en";
            }else if(languageTag.equals("ko-KR")){
                deviceLanguage = "en";
            }else if(languageTag.equals("en-US")){
                deviceLanguage = "en";
            }else if(languageTag.equals("en-GB")){
                deviceLanguage = "en";
            }else {  // default language
                deviceLanguage = "en";
            }
            return deviceLanguage;
        }
        return deviceLanguage;
    }

    public String getDeviceManufacture(){
        deviceManufacture = Build.MANUFACTURER;
        return deviceManufacture;
    }

    public String getDeviceName(){
        deviceName = Build.MODEL;
        return deviceName;
    }

    public String getDeviceOsVersion(){
        deviceOsVersion = Build.VERSION.RELEASE;
        return deviceOsVersion;
    }

    public int getDeviceOsVersionCode() {
        // Returns the numeric API level, whereas getDeviceOsVersion returns the release string.
        return Build.VERSION.SDK_INT;
    }

    public int getDeviceType(){
        // Type 1 is decided by isTablet, which checks the smallest screen width, so
        // rotating the device does not change the result.
        if(isTablet()){
            deviceType = 1;
        }else {
            deviceType = 2;
        }
        return deviceType;
    }

    public DisplayMetrics getDisplayMetrics(){
        // Each call queries the default display afresh; the three display getters all depend on
        // this.
        WindowManager wm =  (WindowManager) mApplicationContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }

    @SuppressLint("MissingPermission")
    public String getImei() {
        // Only a null or empty IMEI triggers a lookup, so a failed lookup is retried on the next
        // call.
        if (TextUtils.isEmpty(imei)) {
            try {
                TelephonyManager tm = getTelephoneManager();
                // 有些手机由于未插卡、飞行模式等原因拿不到 IMEI
                imei = tm.getDeviceId();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        return imei;
    }

    @SuppressLint("MissingPermission")
    public String getImsi() {
        try {
            TelephonyManager tm = getTelephoneManager();
            // If access is denied, the value from an earlier call, or null, is returned instead.
            imsi = tm.getSimSerialNumber();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return imsi;
    }

    public String getIp() {
        ip = IpUtil.getWiFiIpAddressString();
        return ip;
    }

    /**
     * 按移动网络类型归为 2G / 3G / 4G，其他类型返回未知。
     */
    public int getNetWorkClass() {
        TelephonyManager telephonyManager = (TelephonyManager) mApplicationContext.getSystemService(Context.TELEPHONY_SERVICE);

        // Any type not listed, including ones added to TelephonyManager later, falls through to
        // NETWORK_CLASS_UNKNOWN.
        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetConstants.NETWORK_CLASS_2G;
            case TelephonyManager.NETWORK_TYPE_HSPAP: // 15
            case TelephonyManager.NETWORK_TYPE_UMTS: // 3
            case TelephonyManager.NETWORK_TYPE_HSDPA: // 8
            case TelephonyManager.NETWORK_TYPE_HSPA: // 10
            case TelephonyManager.NETWORK_TYPE_HSUPA: // 9
            case TelephonyManager.NETWORK_TYPE_EVDO_0: // 5
            case TelephonyManager.NETWORK_TYPE_EVDO_A: // 6
            case TelephonyManager.NETWORK_TYPE_EVDO_B: // 12
            case TelephonyManager.NETWORK_TYPE_EHRPD: // 14
                return NetConstants.NETWORK_CLASS_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetConstants.NETWORK_CLASS_4G;
            default:
                return NetConstants.NETWORK_CLASS_UNKNOWN;
        }
    }


    public int getNetworkType(){
        ConnectivityManager cm = (ConnectivityManager) mApplicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A connected Wi-Fi network gives 1 and a mobile network gives 2 to 4 or 0; other
        // transports and "no connection" both give 0, so 0 does not mean offline on its own.
        if (info!= null && info.isConnected()){
            if (info.getType()== ConnectivityManager.TYPE_MOBILE){ //当前使用2G/3G/4G网络
                return getNetWorkClass();
            }else if (info.getType()== ConnectivityManager.TYPE_WIFI){  //当前使用无线网络
                return NetConstants.NETWORK_WIFI;
            }
        }
        //当前没有网络连接
        return NetConstants.NETWORK_CLASS_UNKNOWN;
    }

    public String getPackageName() {
        // Fetched once and then cached, since the package name cannot change while the process
        // runs.
        if (TextUtils.isEmpty(packageName)) {
            packageName = mApplicationContext.getPackageName();
        }
        return packageName;
    }

    public int getScreenHeight() {
        DisplayMetrics displayMetrics = getDisplayMetrics();
        screenHeight = displayMetrics.heightPixels;
        return screenHeight;
    }

    public int getScreenWidth() {
        DisplayMetrics displayMetrics = getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        return screenWidth;
    }

    @SuppressLint("MissingPermission")
    public String getSimCardCountry() {
        try {
            TelephonyManager tm = getTelephoneManager();
            simCardCountry = tm.getSimCountryIso();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return simCardCountry;
    }

    @SuppressLint("MissingPermission")
    public String getSimCardOperator() {
        try {
            TelephonyManager tm = getTelephoneManager();
            simCardOperator = tm.getSimOperatorName();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return simCardOperator;
    }

    public String getSystemAndroidId() {
        return Settings.Secure.getString(mApplicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getSystemMacAddr() {
        // The eth0 interface is tried first; after a failed search eth0Mac becomes "", so later
        // calls skip scanning eth0 again.
        if (eth0Mac == null) {
            // first try to get eth0 MAC for Android devices
            try {
                List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface networkInterface :
                        interfaces) {
                    String interfaceName = networkInterface.getDisplayName();
                    // This matches on the display name, not getName, so an interface shown under a
                    // different name is not picked up.
                    if ("eth0".equals(interfaceName)) {
                        eth0Mac =  convertMac(networkInterface.getHardwareAddress());
                        break;
                    }
                }
            }
            catch (SocketException e) {
            }
        }
        if (eth0Mac == null) {
            eth0Mac = "";
        }
        // systemMacAddr stays null when wlan0 is not found or has no hardware address, so the
        // wlan0 scan runs again on every call.
        if (systemMacAddr == null) {
            // then try to get the wifi MAC address
            try {
                List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface networkInterface :
                        interfaces) {
                    String interfaceName = networkInterface.getDisplayName();
                    if ("wlan0".equals(interfaceName)) {
                        systemMacAddr =  convertMac(networkInterface.getHardwareAddress());
                        break;
                    }
                }
            }
            catch (SocketException e) {
            }
        }
        // A non-empty eth0 address always wins; otherwise the wlan0 address is returned, which may
        // be null.
        return (!TextUtils.isEmpty(eth0Mac)) ? eth0Mac : systemMacAddr;
    }

    public TelephonyManager getTelephoneManager(){

        return (TelephonyManager) mApplicationContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public String getUuid(){
        // Generates a new random value on each call and overwrites the previous uuid.
        uuid = getMD5String(UUID.randomUUID().toString());
        return uuid;
    }

    public String getVersion() {
        // If the package is not found, appVersion stays null and the lookup is tried again on the
        // next call.
        if (appVersion == null) {
            PackageManager pm = mApplicationContext.getPackageManager();
            try {
                PackageInfo pi = pm.getPackageInfo(mApplicationContext.getPackageName(), 0);
                appVersion = pi.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return appVersion;
    }

    public String getWifiBssid() {
        WifiInfo wiFiInfo =  getWifiInfo();
        wifiBssid = wiFiInfo.getBSSID();
        return wifiBssid;
    }

    public WifiInfo getWifiInfo(){
        WifiManager wm=(WifiManager)mApplicationContext.getSystemService(Context.WIFI_SERVICE);
        return wm.getConnectionInfo();
    }

    public String getWifiSsid() {
        wifiSsid = getWifiInfo().getSSID();
        // getSSID returns the name inside double quotes when it decodes as UTF-8; the returned
        // value has them removed, but the wifiSsid field keeps them.
        return wifiSsid.replace("\"", "");
    }

    public boolean isTablet() {
        final Configuration cfg = mApplicationContext.getResources().getConfiguration();
        final int smallestScreenWidthDp = cfg.smallestScreenWidthDp;
        // A smallest width of 600dp or more counts as a tablet, whatever the current orientation.
        return smallestScreenWidthDp >= 600;
    }

    public void setNetworkType(String networkType){
        this.networkType = networkType;
    }
}
