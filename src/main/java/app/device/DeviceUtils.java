/*
 * Reads screen size and density into shared static fields and reports which device brand the phone
 * declares. getRealScreenSize and loadDisplayMetrics each fill their own fields from the
 * activity's default display, and those fields hold 0 until the matching method has run. The brand
 * checks compare Build.BRAND, lowercased, against fixed names.
 */
package app.device;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

import java.lang.reflect.Method;

public class DeviceUtils {
    public static float screenWidth;
    public static float screenHeight;
    public static float density;
    public static float densityDpi;
    public static int realWidth;
    public static int realHeight;

    /**
     * Calls Display.getRealMetrics through reflection; if that fails, the trace is printed, {0, 0}
     * is returned, and realWidth and realHeight keep their earlier values.
     */
    public static int[] getRealScreenSize(Activity activity) {
        int[] resolution = new int[2];
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        try {
            Class<?> clz = Class.forName("android.view.Display");
            Method method = clz.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, displayMetrics);
            resolution[0] = displayMetrics.widthPixels;
            resolution[1] = displayMetrics.heightPixels;
            DeviceUtils.realWidth = resolution[0];
            DeviceUtils.realHeight = resolution[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resolution;
    }

    /**
     * Uses getMetrics rather than getRealMetrics, so screenWidth and screenHeight are filled
     * separately from realWidth and realHeight and can differ from them.
     */
    public static void loadDisplayMetrics(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        density = displayMetrics.density;
        densityDpi = displayMetrics.densityDpi;
    }

    /**
     * Each brand check needs an exact match after lowercasing, so a null brand, or one with extra
     * text, returns false.
     */
    public static boolean isXiaomi() {
        if (Build.BRAND != null && Build.BRAND.toLowerCase().equals("xiaomi")) {
            return true;
        }
        return false;
    }

    /**
     * Unlike the single-name checks, this one accepts either of two brand names.
     */
    public static boolean isHuawei() {
        if (Build.BRAND == null) {
            return false;
        }
        if (Build.BRAND.toLowerCase().equals("huawei") || Build.BRAND.toLowerCase().equals("honor")) {
            return true;
        }
        return false;
    }

    public static boolean isMeizu() {
        if (Build.BRAND != null && Build.BRAND.toLowerCase().equals("meizu")) {
            return true;
        }
        return false;
    }

    public static boolean isOppo() {
        if (Build.BRAND != null && Build.BRAND.toLowerCase().equals("oppo")) {
            return true;
        }
        return false;
    }

    public static boolean isVivo() {
        if (Build.BRAND != null && Build.BRAND.toLowerCase().equals("vivo")) {
            return true;
        }
        return false;
    }

    public static boolean isSamsung() {
        if (Build.BRAND != null && Build.BRAND.toLowerCase().equals("samsung")) {
            return true;
        }
        return false;
    }

    public static boolean isLetv() {
        if (Build.BRAND != null && Build.BRAND.toLowerCase().equals("letv")) {
            return true;
        }
        return false;
    }

    public static boolean isSmartisan() {
        if (Build.BRAND != null && Build.BRAND.toLowerCase().equals("smartisan")) {
            return true;
        }
        return false;
    }

    public static boolean isOnePlus() {
        if (Build.BRAND != null && Build.BRAND.toLowerCase().equals("oneplus")) {
            return true;
        }
        return false;
    }

    /**
     * True when any of the eight listed brand checks matches; isHuawei is not among them.
     */
    public static boolean isSpecialBrand() {
        return isXiaomi() || isOppo() || isVivo() || isMeizu()
                || isSamsung() || isLetv() || isSmartisan() || isOnePlus();
    }
}
