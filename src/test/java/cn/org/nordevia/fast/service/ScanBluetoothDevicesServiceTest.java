/*
 * Drives ScanBluetoothDevicesService through its static start and stop calls and checks what it
 * broadcasts. appStarted logs in, launches the app and collects every ACTION_RECEIVER report in
 * reports, which lastReport and lastDevices read from the newest end. runServices lets started
 * services handle their intents, and pass lets milliseconds go by. The shadowed Bluetooth radio,
 * the powered-on tags and the GPS receiver supply what the service sees.
 */
package cn.org.nordevia.fast.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import cn.org.nordevia.fast.TagTestBase;
import cn.org.nordevia.fast.model.SeaBluetoothDevice;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.ArrayList;
import java.util.List;

import stubs.gps.GpsReceiver;
import stubs.tag.BioTag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The service scans and/or locates as asked, reports what it sees every interval, and says when it stops. */
public class ScanBluetoothDevicesServiceTest extends TagTestBase {

    /**
     * Holds every report since appStarted registered the receiver, in the order they arrived.
     */
    private final List<Intent> reports = new ArrayList<>();

    /** A logged-in owner with the app started once (it caches the backend's settings the service reads). */
    private void appStarted() {
        logIn("13800000111");
        launch();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                reports.add(intent);
            }
        }, new IntentFilter(ScanBluetoothDevicesService.ACTION_RECEIVER));
    }

    private Intent lastReport() {
        // Throws if no report has arrived yet.
        return reports.get(reports.size() - 1);
    }

    private ArrayList<SeaBluetoothDevice> lastDevices() {
        return lastReport().getParcelableArrayListExtra(ScanBluetoothDevicesService.EXTRA_SCAN_BIO_TAG);
    }

    @Test
    public void scanRestartsEveryIntervalReportsTheTagsAndSaysWhenStopped() {
        appStarted();
        tag.setRssi(-60).powerOn();
        ScanBluetoothDevicesService.startScanBle(context, 10000, BioTag.NAME, TAG_MAC);
        runServices();
        // The default of true means a report without the extra fails too. The scan and match
        // counts read here are only baselines, since how many scans have run by now is not fixed.
        assertFalse(lastReport().getBooleanExtra(ScanBluetoothDevicesService.EXTRA_IS_DESTROY, true));
        int scans = lastReport().getIntExtra(ScanBluetoothDevicesService.EXTRA_SCAN_BIOTAG_COUNT, 0);
        int matches = lastReport().getIntExtra(ScanBluetoothDevicesService.EXTRA_MATCH_BIOTAG_COUNT, 0);

        pass(10000);
        Intent report = lastReport();
        // One 10000 ms interval later the scan count is up by exactly one, so the scan restarts
        // once per interval. The single device listed is the tag at its current signal strength.
        assertEquals(scans + 1, report.getIntExtra(ScanBluetoothDevicesService.EXTRA_SCAN_BIOTAG_COUNT, 0));
        assertTrue(report.getIntExtra(ScanBluetoothDevicesService.EXTRA_MATCH_BIOTAG_COUNT, 0) > matches);
        assertEquals("cn.org.nordevia.fast.service.action.scan.ble", report.getStringExtra(ScanBluetoothDevicesService.EXTRA_SERVICE_CURRENT_ACTION));
        assertEquals(1, lastDevices().size());
        assertEquals(TAG_MAC, lastDevices().get(0).getBluetoothDevice().getAddress());
        assertEquals(-60, lastDevices().get(0).getRssi());

        // Changing the tag's RSSI and waiting another interval shows that each report carries the
        // latest scan, not the first one.
        tag.setRssi(-72);
        pass(10000);
        assertEquals(scans + 2, lastReport().getIntExtra(ScanBluetoothDevicesService.EXTRA_SCAN_BIOTAG_COUNT, 0));
        assertEquals(-72, lastDevices().get(0).getRssi());

        ScanBluetoothDevicesService.stopActionScanBle(context);
        runServices();
        // The default of false means a final report without the extra fails.
        assertTrue(lastReport().getBooleanExtra(ScanBluetoothDevicesService.EXTRA_IS_DESTROY, false));
        assertNull(runningService(ScanBluetoothDevicesService.class));
    }

    /** scan.ble scans only, locate locates only, both does both. */
    @Test
    public void theThreeActionsStartWhatTheyAskFor() {
        appStarted();
        // The shadowed LE scanner's registered callbacks show whether a scan is running, and
        // mLocationClient shows whether locating is.
        ShadowBluetoothLeScanner radio = Shadow.extract(((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE))
                .getAdapter().getBluetoothLeScanner());

        ScanBluetoothDevicesService.startScanBle(context, 10000, BioTag.NAME, TAG_MAC);
        runServices();
        assertFalse(radio.getScanCallbacks().isEmpty());
        assertNull(runningService(ScanBluetoothDevicesService.class).mLocationClient);
        ScanBluetoothDevicesService.stopActionScanBle(context);
        runServices();
        // Stopping the scan must remove its callback, or the locate-only check below would still
        // see one.
        assertTrue(radio.getScanCallbacks().isEmpty());

        ScanBluetoothDevicesService.startLocate(context, null, null);
        runServices();
        assertTrue(radio.getScanCallbacks().isEmpty());
        assertNotNull(runningService(ScanBluetoothDevicesService.class).mLocationClient);
        ScanBluetoothDevicesService.stopActionLocation(context);
        runServices();

        ScanBluetoothDevicesService.startBoth(context, 10000, BioTag.NAME, TAG_MAC);
        runServices();
        assertFalse(radio.getScanCallbacks().isEmpty());
        assertNotNull(runningService(ScanBluetoothDevicesService.class).mLocationClient);
        // Both parts run together, and the report names the both action.
        assertEquals("cn.org.nordevia.fast.service.action.both", lastReport().getStringExtra(ScanBluetoothDevicesService.EXTRA_SERVICE_CURRENT_ACTION));
    }

    /** A BIOTAG whose data fails the tag check (CryptoUtils.verify) is listed as not a bio-tag. */
    @Test
    public void tagWhoseCodeFailsTheCheckIsNotABioTag() {
        appStarted();
        tag.powerOn();
        // A second tag with another address is powered on. After one interval both tags are
        // listed, and only the one at TAG_MAC passes the check.
        BioTag.counterfeit("A4:C1:38:00:99:99", TAG_MAC).powerOn();
        ScanBluetoothDevicesService.startScanBle(context, 10000, BioTag.NAME, TAG_MAC);
        runServices();
        pass(10000);

        ArrayList<SeaBluetoothDevice> devices = lastDevices();
        assertEquals(2, devices.size());
        for (SeaBluetoothDevice device : devices) {
            // The address serves as the failure message, and isBioTag must be true exactly for
            // TAG_MAC.
            assertEquals(device.getBluetoothDevice().getAddress(), TAG_MAC.equals(device.getBluetoothDevice().getAddress()), device.isBioTag());
        }
    }

    /** Killed and recreated by the system (START_STICKY), the service gets no intent: it locates again. */
    @Test
    public void recreatedWithoutAnIntentLocatesAgain() {
        appStarted();
        // The service is built directly rather than started, so onStartCommand gets a null intent,
        // as the system passes one when it recreates a sticky service.
        ServiceController<ScanBluetoothDevicesService> recreated = Robolectric.buildService(ScanBluetoothDevicesService.class).create();
        assertEquals(Service.START_STICKY, recreated.get().onStartCommand(null, 0, 1));
        assertNotNull(recreated.get().mLocationClient);
        recreated.destroy();
    }

    /** Bluetooth off when the scan starts: it is turned on and the scan finds the tag. */
    @Test
    public void bluetoothOffAtTheStartIsTurnedOnAndTheTagFound() {
        appStarted();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // With the adapter off and LE scanning not always available, the scan can only find
        // anything once the service turns Bluetooth on.
        shadowOf(adapter).setEnabled(false);
        shadowOf(adapter).setBleScanAlwaysAvailable(false);
        ScanBluetoothDevicesService.startScanBle(context, 10000, BioTag.NAME, TAG_MAC);
        runServices();
        // The tag comes on only after the start, so the next interval's rescan has to find it.
        tag.powerOn();
        pass(10000);
        assertTrue(adapter.isEnabled());
        assertEquals(TAG_MAC, lastDevices().get(0).getBluetoothDevice().getAddress());
    }

    /** On a phone without Bluetooth LE the service still locates, and it stops as it asks to. */
    @Test
    public void phoneWithoutBleLocatesAndStops() {
        appStarted();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        ScanBluetoothDevicesService.startBoth(context, 10000, BioTag.NAME, TAG_MAC);
        // Without the LE feature the scan part cannot run. The first runServices shows that
        // locating began, and the second handles the stop the service asked for, after which the
        // service is gone and its last report says destroyed.
        runServices();
        assertNotNull(runningService(ScanBluetoothDevicesService.class).mLocationClient);
        runServices();
        assertNull(runningService(ScanBluetoothDevicesService.class));
        assertTrue(lastReport().getBooleanExtra(ScanBluetoothDevicesService.EXTRA_IS_DESTROY, false));
    }

    /** Locating, it reports the walk so far (the time since it started, the km), with the phone in a decimal-comma language. */
    @Test
    @Config(qualifiers = "+de-rDE")
    public void locatingReportsTheWalkSoFar() {
        appStarted();
        pass(600000);   // the app has been open ten minutes when the walk starts
        List<Intent> fixes = new ArrayList<>();
        // Location fixes come as their own broadcast, apart from the scan reports.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                fixes.add(intent);
            }
        }, new IntentFilter("location_in_background"));
        ScanBluetoothDevicesService.startLocate(context, null, null);
        runServices();
        // The receiver moves north from the given point, and settleUntil waits until a fix has
        // been broadcast.
        new GpsReceiver(39.9087, 116.3975).walkNorth(100, 1.4f);
        settleUntil(() -> !fixes.isEmpty());
        assertFalse("no fix reported", fixes.isEmpty());

        Intent last = fixes.get(fixes.size() - 1);
        // Ten minutes passed before the start, so a duration under two minutes shows it is timed
        // from the start of locating and not from the launch.
        assertTrue(last.getStringExtra("duration"), last.getStringExtra("duration").matches("00:0[01]:\\d\\d"));
        // German writes a decimal comma, yet the distance must still use a dot and two decimals.
        assertTrue(last.getStringExtra("distance"), last.getStringExtra("distance").matches("0\\.\\d\\d"));
    }

    /** The walk's keep-alive service, started as the walk's clock starts it, goes foreground on a channel the phone has. */
    @Test
    public void keepAliveServiceGoesForegroundOnAKnownChannel() {
        context.startForegroundService(new Intent(context, MyDogLocationService.class));
        runServices();
        Notification shown = shadowOf(runningService(MyDogLocationService.class)).getLastForegroundNotification();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel id goes through String.valueOf, so a notification with no channel becomes
        // "null", which finds no channel and fails the check.
        assertNotNull(manager.getNotificationChannel(String.valueOf(shown.getChannelId())));
    }
}
