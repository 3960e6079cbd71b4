package app.trace;

import cn.org.nordevia.fast.AppTestBase;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** The track strings of a walk: the walk screen's form, the local store's round trip, the pair form. */
public class LocationUtilsTest extends AppTestBase {

    private static final String TRACE = "39.9087,116.3975,gps,1000,1.5,90.0;39.9097,116.3985,network,81000,1.4,0.0";

    @Test
    public void trackStringsReadBackAsTheFixesTheyWereWrittenFrom() {
        List<AMapLocation> track = LocationUtils.parseLocations(TRACE + ";39.91,116.4");
        assertEquals(3, track.size());
        AMapLocation first = track.get(0);
        assertEquals(39.9087, first.getLatitude(), 0);
        assertEquals(116.3975, first.getLongitude(), 0);
        assertEquals("gps", first.getProvider());
        assertEquals(1000, first.getTime());
        assertEquals(1.5f, first.getSpeed(), 0);
        assertEquals(90f, first.getBearing(), 0);
        assertEquals("network", track.get(1).getProvider());
        // a bare "lat,lng" point is a gps point with coordinates only
        assertEquals("gps", track.get(2).getProvider());
        assertEquals(new LatLng(39.91, 116.4), LocationUtils.toLatLngs(track).get(2));

        // kept by the local store and read back
        TraceRecordCommitter store = new TraceRecordCommitter(context);
        store.init();
        store.commitRecord("141.2", "80.0", "0.0017", TRACE, "39.9087,116.3975,gps,1000,1.5,90.0",
                "39.9097,116.3985,network,81000,1.4,0.0", "2026-06-01  08:00:00 ");
        TraceRecord stored = store.queryRecords().get(0);
        store.release();
        assertEquals(2, stored.getLocations().size());
        assertEquals(81000, stored.getLocations().get(1).getTime());
        assertEquals(116.3985, stored.getEndLocation().getLongitude(), 0);
        assertEquals("recordSize:2, distance:141.2m, duration:80.0s", stored.toString());

        // the pair form puts the longitude first
        List<AMapLocation> pairs = LocationUtils.parseLocationPairs("(116.3975,39.9087),(116.3985,39.9097)");
        assertEquals(new LatLng(39.9087, 116.3975), LocationUtils.toLatLngs(pairs).get(0));
        assertEquals(new LatLng(39.9097, 116.3985), LocationUtils.toLatLngs(pairs).get(1));
    }
}
