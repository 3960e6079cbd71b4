package app.device;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import cn.org.nordevia.fast.activity.WalkDogPrepareActivity;
import cn.org.nordevia.fast.model.Pet;
import cn.org.nordevia.fast.service.ScanBluetoothDevicesService;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class AppUtils {

    /**
     * Starts the service's action for the chosen pet, as WalkDogStartMapActivity does when it
     * restarts the service. The walk without a tag (locate) also opens the walk preparation screen
     * with the pet; the tag scan shows its own popup on the home screen.
     */
    public static void dispatchAction(Activity activity, String serviceAction, Pet pet, String petMac) {
        if (activity == null || TextUtils.isEmpty(serviceAction)) {
            return;
        }
        Context context = activity.getApplicationContext();
        if ("cn.org.nordevia.fast.service.action.locate".equals(serviceAction)) {
            ScanBluetoothDevicesService.startLocate(context, null, null);
            Intent intent = new Intent(activity, WalkDogPrepareActivity.class);
            intent.putExtra(WalkDogPrepareActivity.EXTRA_IS_MATCHED_BLE, false);
            intent.putExtra(WalkDogPrepareActivity.EXTRA_PET_TO_WALKING, pet);
            activity.startActivity(intent);
        } else if ("cn.org.nordevia.fast.service.action.scan.ble".equals(serviceAction)) {
            ScanBluetoothDevicesService.startScanBle(context, AppConstants.scanDurationMs, "BIOTAG", formatMacAddress(petMac));
        } else {
            ScanBluetoothDevicesService.startBoth(context, AppConstants.scanDurationMs, "BIOTAG", formatMacAddress(petMac));
        }
    }

    /**
     * Normalizes a tag address to the form BluetoothDevice.getAddress() reports: upper case hex
     * pairs joined by ':'. For example "aabbccddeeff" and "aa-bb-cc-dd-ee-ff" give
     * "AA:BB:CC:DD:EE:FF". Null stays null.
     */
    public static String formatMacAddress(String mac) {
        if (mac == null) {
            return null;
        }
        String hex = mac.replaceAll("[^0-9A-Fa-f]", "").toUpperCase();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < hex.length(); i += 2) {
            if (builder.length() > 0) {
                builder.append(':');
            }
            builder.append(hex, i, Math.min(i + 2, hex.length()));
        }
        return builder.toString();
    }

    /**
     * Seconds as "HH:mm:ss", e.g. 3725 gives "01:02:05".
     */
    public static String formatDuration(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * Class name of the activity on top of this app's task, or null when there is none.
     */
    public static String getTopActivityName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            return null;
        }
        ComponentName top = tasks.get(0).topActivity;
        return top != null ? top.getClassName() : null;
    }

    /**
     * A manifest meta-data value of the application, e.g. "UMENG_CHANNEL"; null when absent.
     */
    public static String getMetaDataString(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null || metaData.get(key) == null) {
                return null;
            }
            return String.valueOf(metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Shells in units of 10 000 (shown before "万贝壳"), at most two decimals: 15000 gives "1.5",
     * 20000 gives "2".
     */
    public static String toDisplayAmount(long amount) {
        return BigDecimal.valueOf(amount)
                .divide(BigDecimal.valueOf(10000), 2, RoundingMode.HALF_UP)
                .stripTrailingZeros()
                .toPlainString();
    }
}
