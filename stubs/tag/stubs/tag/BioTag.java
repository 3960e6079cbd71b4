/*
 * Stand-in for the pet's collar tag ("BIOTAG", a Bluetooth LE beacon; the device itself is not rebuilt).
 * Robolectric's Bluetooth shadows are the phone's radio; this plays the tag on the air. While powered it
 * advertises every ADVERTISING_INTERVAL_MS (on the main looper) under the name BIOTAG with its MAC address
 * and manufacturer data carrying the tag's code, at the RSSI a run or test sets, and hands each
 * advertisement to the scans the app has running (the ScanCallbacks Robolectric's ShadowBluetoothLeScanner
 * keeps) whose filters it passes. The code is the tag's side of the app's tag check: the first two bytes of
 * the DESede encryption, under a key holding the tag's MAC, of the rolling data it advertises next to them.
 */
package stubs.tag;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class BioTag {

    public static final String NAME = "BIOTAG";
    public static final long ADVERTISING_INTERVAL_MS = 1000;
    /** Bluetooth SIG company id reserved for tests. */
    private static final int COMPANY_ID = 0xFFFF;

    private final String mac;
    private final String signingMac;
    private int rssi = -50;
    private int counter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable advertising = new Runnable() {
        @Override
        public void run() {
            advertise();
            handler.postDelayed(this, ADVERTISING_INTERVAL_MS);
        }
    };

    /** A tag with this address, e.g. "A4:C1:38:00:11:22". */
    public BioTag(String mac) {
        this(mac, mac);
    }

    private BioTag(String mac, String signingMac) {
        this.mac = mac.toUpperCase();
        this.signingMac = signingMac.toUpperCase();
    }

    /** A look-alike named BIOTAG at mac, sending codes made with the key of the tag at copiedFrom. */
    public static BioTag counterfeit(String mac, String copiedFrom) {
        return new BioTag(mac, copiedFrom);
    }

    /** The signal strength the phone receives, in dBm (closer is higher, e.g. -45 near, -85 far). */
    public BioTag setRssi(int rssi) {
        this.rssi = rssi;
        return this;
    }

    /** Starts advertising now and every ADVERTISING_INTERVAL_MS. */
    public BioTag powerOn() {
        handler.removeCallbacks(advertising);
        handler.post(advertising);
        return this;
    }

    public void powerOff() {
        handler.removeCallbacks(advertising);
    }

    /** One advertisement: received by every running scan whose filters let it through. */
    public void advertise() {
        ScanResult result = new ScanResult(adapter().getRemoteDevice(mac),
                ScanRecord.parseFromBytes(advertisingData()), rssi, SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter().getBluetoothLeScanner());
        Set<ScanCallback> received = new HashSet<>();
        for (ShadowBluetoothLeScanner.ScanParams scan : scanner.getActiveScans()) {
            ScanCallback callback = scan.scanCallback();
            if (callback != null && !received.contains(callback) && passes(scan, result)) {
                received.add(callback);
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    /** Flags, manufacturer data (company id, 2-byte code, 4 bytes of rolling data), complete local name. */
    public byte[] advertisingData() {
        counter++;
        byte[] data = {(byte) (counter >> 24), (byte) (counter >> 16), (byte) (counter >> 8), (byte) counter};
        byte[] code = code(signingMac, data);
        byte[] name = NAME.getBytes(StandardCharsets.US_ASCII);
        byte[] record = new byte[3 + 10 + 2 + name.length];
        int i = 0;
        record[i++] = 2;
        record[i++] = 0x01;
        record[i++] = 0x06;
        record[i++] = 9;
        record[i++] = (byte) 0xFF;
        record[i++] = (byte) COMPANY_ID;
        record[i++] = (byte) (COMPANY_ID >> 8);
        record[i++] = code[0];
        record[i++] = code[1];
        System.arraycopy(data, 0, record, i, 4);
        i += 4;
        record[i++] = (byte) (name.length + 1);
        record[i++] = 0x09;
        System.arraycopy(name, 0, record, i, name.length);
        return record;
    }

    /**
     * Each data byte is spread over two bytes (high nibble, then low nibble), the 8 bytes are DESede
     * encrypted under 8 zero bytes + the 6 MAC bytes + 10 zero bytes, and the first two bytes are the code.
     */
    private static byte[] code(String mac, byte[] data) {
        byte[] block = new byte[8];
        for (int j = 0; j < 4; j++) {
            block[2 * j] = (byte) (data[j] & 0xF0);
            block[2 * j + 1] = (byte) (data[j] & 0x0F);
        }
        byte[] key = new byte[24];
        String[] parts = mac.split(":");
        for (int j = 0; j < 6; j++) {
            key[8 + j] = (byte) Integer.parseInt(parts[j], 16);
        }
        try {
            Cipher cipher = Cipher.getInstance("DESede");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
            return cipher.doFinal(block);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean passes(ShadowBluetoothLeScanner.ScanParams scan, ScanResult result) {
        if (scan.scanFilters() == null || scan.scanFilters().isEmpty()) {
            return true;
        }
        for (ScanFilter filter : scan.scanFilters()) {
            if (filter.matches(result)) {
                return true;
            }
        }
        return false;
    }

    private static BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }
}
