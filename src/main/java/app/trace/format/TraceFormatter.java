/*
 * Turns an AMap location fix into a multi-line Chinese text report. On success it writes one field
 * per line; on failure it writes the error code, info and detail. formatTime supplies the fix time
 * in the default pattern.
 */
package app.trace.format;

import com.amap.api.location.AMapLocation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Texts of the location debug report the services broadcast.
 */
public class TraceFormatter {

    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * A null pattern uses "yyyy-MM-dd HH:mm:ss".
     */
    public static String formatTime(long millis, String pattern) {
        // An empty pattern is treated the same as null.
        if (pattern == null || pattern.isEmpty()) {
            pattern = DEFAULT_PATTERN;
        }
        // A new SimpleDateFormat is made on every call, so no instance of that non-thread-safe
        // class is shared. millis is read as epoch milliseconds and shown in the device's default
        // time zone.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * One line per field of the fix, or the error when locating failed.
     */
    public static String formatLocation(AMapLocation location) {
        if (location == null) {
            return "定位失败：location is null";
        }
        StringBuilder sb = new StringBuilder();
        // Error code 0 means the fix succeeded; any other code takes the failure branch, so only
        // the error fields are written.
        if (location.getErrorCode() == 0) {
            sb.append("定位成功").append("\n");
            sb.append("定位类型: ").append(location.getLocationType()).append("\n");
            sb.append("经    度: ").append(location.getLongitude()).append("\n");
            sb.append("纬    度: ").append(location.getLatitude()).append("\n");
            sb.append("精    度: ").append(location.getAccuracy()).append("米").append("\n");
            sb.append("提供者  : ").append(location.getProvider()).append("\n");
            sb.append("速    度: ").append(location.getSpeed()).append("米/秒").append("\n");
            sb.append("角    度: ").append(location.getBearing()).append("\n");
            sb.append("星    数: ").append(location.getSatellites()).append("\n");
            sb.append("地    址: ").append(location.getAddress()).append("\n");
            // Passing null as the pattern selects DEFAULT_PATTERN.
            sb.append("定位时间: ").append(formatTime(location.getTime(), null)).append("\n");
        } else {
            sb.append("定位失败").append("\n");
            sb.append("错误码: ").append(location.getErrorCode()).append("\n");
            sb.append("错误信息: ").append(location.getErrorInfo()).append("\n");
            sb.append("错误描述: ").append(location.getLocationDetail()).append("\n");
        }
        return sb.toString();
    }
}
