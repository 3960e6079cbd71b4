/*
 * Converts location data between AMap types and parses coordinates from text. AMapLocation objects
 * become TraceLocation objects (bearing, position, speed, time) or LatLng points (position only).
 * Two text formats are parsed into AMapLocation lists: ';'-separated records of two or six comma
 * fields, and comma-separated "(longitude,latitude)" pairs. In every conversion the output keeps
 * the input order.
 */
package app.trace;

import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.amap.api.trace.TraceLocation;

import java.util.ArrayList;
import java.util.List;

public class LocationUtils {
    /**
     * Copies only bearing, latitude, longitude, speed and time. Any other TraceLocation field
     * keeps its default, and a null location is not checked.
     */
    public static TraceLocation toTraceLocation(AMapLocation location) {
        TraceLocation traceLocation = new TraceLocation();
        traceLocation.setBearing(location.getBearing());
        traceLocation.setLatitude(location.getLatitude());
        traceLocation.setLongitude(location.getLongitude());
        traceLocation.setSpeed(location.getSpeed());
        traceLocation.setTime(location.getTime());
        return traceLocation;
    }

    /**
     * A null list gives an empty list rather than null. Each element is copied the same way as in
     * toTraceLocation.
     */
    public static List<TraceLocation> toTraceLocations(List<AMapLocation> locations) {
        List<TraceLocation> tls = new ArrayList<>();
        if (locations == null) {
            return tls;
        }
        TraceLocation traceLocation;
        for (int i = 0; i < locations.size(); ++i) {
            traceLocation = new TraceLocation();
            AMapLocation location = locations.get(i);
            traceLocation.setBearing(location.getBearing());
            traceLocation.setLatitude(location.getLatitude());
            traceLocation.setLongitude(location.getLongitude());
            traceLocation.setSpeed(location.getSpeed());
            traceLocation.setTime(location.getTime());
            tls.add(traceLocation);
        }
        return tls;
    }
    /**
     * 将String转成AMapLocation List
     */
    public static ArrayList<AMapLocation> parseLocationPairs(String path) {
        ArrayList<AMapLocation> locations = new ArrayList<AMapLocation>();
        // Splits on every comma and reads the tokens two at a time. For example,
        // "(116.3,39.9),(116.4,40.0)" gives "(116.3", "39.9)", "(116.4" and "40.0)", which make
        // two locations. With an odd token count, sa[i+1] runs past the array and throws.
        String[] sa = path.split(",");
        for (int i=0;i<sa.length;i+=2) {
            AMapLocation location = parseLocationPair(sa[i], sa[i+1]);
            if(location!=null) {
                locations.add(location);
            }
        }
        return locations;
    }

    /**
     * A null list gives an empty list. Each LatLng takes only latitude and longitude.
     */
    public static List<LatLng> toLatLngs(List<AMapLocation> paths) {
        List<LatLng> lls = new ArrayList<>();
        if (paths == null) {
            return lls;
        }
        double longitude;
        double latitude;
        LatLng point;
        for (int i = 0; i < paths.size(); ++i) {
            AMapLocation p = paths.get(i);
            latitude = p.getLatitude();
            longitude = p.getLongitude();
            point = new LatLng(latitude, longitude);
            lls.add(point);
        }
        return lls;
    }

    /**
     * 将String转成AMapLocation List
     */
    public static ArrayList<AMapLocation> parseLocations(String path) {
        ArrayList<AMapLocation> locations = new ArrayList<AMapLocation>();
        // Each ';' record is parsed on its own, and records that parseLocation rejects are
        // skipped. For example, "39.9,116.3;[];39.91,116.31" gives two locations.
        String[] sa = path.split(";");
        for (int i=0;i<sa.length;i++) {
            AMapLocation location = parseLocation(sa[i]);
            if(location!=null) {
                locations.add(location);
            }
        }
        return locations;
    }

    /**
     * 从String解析AMapLocation:纬度,经度,provider,时间,速度,方向 或 纬度,经度
     * @param value
     * @return
     */
    public static AMapLocation parseLocation(String value) {
        AMapLocation res = null;
        // null, "" and "[]" give null, and so does any field count other than 6 or 2.
        if(value!=null && !value.equals("") && !value.equals("[]")) {
            String[] paras = value.split(",");
            // Example: "39.9,116.3,gps,1500,2.5,90" gives provider gps, latitude 39.9, longitude
            // 116.3, time 1500, speed 2.5 and bearing 90. A non-numeric field throws
            // NumberFormatException.
            if(paras.length==6) {
                res = new AMapLocation(paras[2]);
                res.setProvider(paras[2]);
                res.setLatitude(Double.parseDouble(paras[0]));
                res.setLongitude(Double.parseDouble(paras[1]));
                res.setTime(Long.parseLong(paras[3]));
                res.setSpeed(Float.parseFloat(paras[4]));
                res.setBearing(Float.parseFloat(paras[5]));
            } else if(paras.length==2) {
                // The two-field form is latitude then longitude, with a fixed "gps" provider and
                // no time, speed or bearing.
                res = new AMapLocation("gps");
                res.setLatitude(Double.parseDouble(paras[0]));
                res.setLongitude(Double.parseDouble(paras[1]));
            }
        }
        return res;
    }

    /**
     * 从String解析AMapLocation:(经度,纬度),(经度,纬度)
     * @param longitude
     * @param latitude
     * @return
     */
    public static AMapLocation parseLocationPair(String longitude,String latitude) {
        AMapLocation res = null;
        // A null or empty token gives null. Only "(" is stripped from the longitude and only ")"
        // from the latitude, so other stray characters make parseDouble throw.
        if(!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)) {
            res = new AMapLocation("gps");
            res.setLongitude(Double.parseDouble(longitude.replace("(", "")));
            res.setLatitude(Double.parseDouble(latitude.replace(")", "")));
        }
        return res;
    }
}
