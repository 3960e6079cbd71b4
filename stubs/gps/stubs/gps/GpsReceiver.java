/*
 * Stand-in for the phone's GPS receiver (a device, not had under Robolectric). It feeds a track of GPS
 * fixes through Android's LocationManager (Robolectric's simulateLocation: provider "gps", times
 * increasing, an int extra "satellites") and answers the old GpsStatus path (GpsStatus.Listener,
 * getGpsStatus), which Robolectric does not support above API 30, with the satellites used in the fix.
 * So the real AMap location 5.5.0 reports the fixes with their satellites, and the app's own GpsStatus
 * listeners count them. Install its shadow with
 * {@code @Config(shadows = GpsReceiver.ShadowGpsLocationManager.class)}.
 */
package stubs.gps;

import android.content.Context;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class GpsReceiver {
    /** Satellites in view; how many of them the fixes use is set with {@link #useSatellites}. */
    public static final int SATELLITES_IN_VIEW = 10;
    /** Metres per degree of latitude. */
    public static final double METRES_PER_DEGREE = 111320.0;

    private static GnssStatus status = satellites(8);

    private double latitude;
    private double longitude;
    private long time = System.currentTimeMillis();

    /** A receiver whose next fix is at the given place, using 8 of its 10 satellites. */
    public GpsReceiver(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        status = satellites(8);
    }

    /** How many of the satellites in view the next fixes use (0 to 10). */
    public GpsReceiver useSatellites(int used) {
        status = satellites(used);
        return this;
    }

    /** The phone's location setting (GPS) on or off, as the user sets it. */
    public static void setEnabled(boolean enabled) {
        manager().setLocationEnabled(enabled);
        ShadowLooper.idleMainLooper();
    }

    /** Stays where it is for seconds, moving at speed m/s (as when walking on the spot). */
    public Location fix(float speed, int seconds) {
        return fixAt(latitude, longitude, speed, seconds);
    }

    /**
     * Goes from where it is to the given place in seconds at speed m/s, with a fix each second
     * (as a receiver reports): for each, the main looper's clock moves on by the second, the
     * satellite status and then the fix go to the listeners, and what they post runs. Returns the
     * last fix.
     */
    public Location fixAt(double latitude, double longitude, float speed, int seconds) {
        double fromLatitude = this.latitude;
        double fromLongitude = this.longitude;
        Location location = null;
        for (int second = 1; second <= seconds; second++) {
            double part = second / (double) seconds;
            location = report(fromLatitude + (latitude - fromLatitude) * part,
                    fromLongitude + (longitude - fromLongitude) * part, speed);
        }
        return location;
    }

    /** Walks metres to the north (south if negative) at speed m/s, a fix each second. */
    public void walkNorth(double metres, float speed) {
        int seconds = Math.max(1, (int) Math.round(Math.abs(metres) / speed));
        fixAt(latitude + metres / METRES_PER_DEGREE, longitude, speed, seconds);
    }

    private Location report(double latitude, double longitude, float speed) {
        this.latitude = latitude;
        this.longitude = longitude;
        time += 1000L;
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5f);
        location.setAltitude(50);
        location.setSpeed(speed);
        location.setTime(time);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Bundle extras = new Bundle();
        extras.putInt("satellites", usedInFix());
        location.setExtras(extras);
        ShadowGpsLocationManager manager = manager();
        manager.reportSatellites();
        manager.simulateLocation(location);
        // location clients take their fixes on threads of their own, then post to the main looper
        pause();
        return location;
    }

    private static ShadowGpsLocationManager manager() {
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    private static void pause() {
        for (int i = 0; i < 2; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    private static int usedInFix() {
        int used = 0;
        for (int i = 0; i < status.getSatelliteCount(); i++) {
            if (status.usedInFix(i)) {
                used++;
            }
        }
        return used;
    }

    private static GnssStatus satellites(int used) {
        GnssStatus.Builder builder = new GnssStatus.Builder();
        for (int i = 0; i < SATELLITES_IN_VIEW; i++) {
            // constellation, svid, C/N0, elevation, azimuth, ephemeris, almanac, used in fix,
            // carrier frequency (has, value), baseband C/N0 (has, value)
            builder.addSatellite(GnssStatus.CONSTELLATION_GPS, i + 1, 35f, 45f, i * 36f,
                    true, true, i < used, false, 0f, false, 0f);
        }
        return builder.build();
    }

    /** LocationManager whose old GpsStatus path answers from the receiver. */
    @Implements(LocationManager.class)
    public static class ShadowGpsLocationManager extends ShadowLocationManager {
        private final List<GpsStatus.Listener> gpsListeners = new CopyOnWriteArrayList<>();

        @Implementation
        protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
            if (!gpsListeners.contains(listener)) {
                gpsListeners.add(listener);
            }
            return true;
        }

        @Implementation
        protected void removeGpsStatusListener(GpsStatus.Listener listener) {
            gpsListeners.remove(listener);
        }

        @Implementation
        protected GpsStatus getGpsStatus(GpsStatus previous) {
            return GpsStatus.create(status, 0);
        }

        void reportSatellites() {
            for (GpsStatus.Listener listener : gpsListeners) {
                listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
            }
        }
    }
}
