/*
 * Turns a 2-, 4- or 16-byte little-endian UUID field into a ParcelUuid, widening the shorter forms
 * into the Bluetooth base UUID.
 */
package app.device;

import android.os.ParcelUuid;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

public class UuidParser {
    public static final int FULL_UUID_LENGTH = 16;
    public static final int INT_UUID_LENGTH = 4;
    public static final int SHORT_UUID_LENGTH = 2;
    public static final ParcelUuid BASE_UUID = ParcelUuid.fromString("00000000-0000-1000-8000-00805F9B34FB");

    public static ParcelUuid toParcelUuid(byte[] uuidBytes) {
        if (uuidBytes == null) {
            throw new IllegalArgumentException("uuidBytes cannot be null");
        }
        int length = uuidBytes.length;
        boolean valid =
                length == UuidParser.SHORT_UUID_LENGTH ||
                        length == UuidParser.INT_UUID_LENGTH ||
                        length == UuidParser.FULL_UUID_LENGTH;
        // Any other length, including 0, throws IllegalArgumentException.
        if (!valid) {
            throw new IllegalArgumentException("uuidBytes length invalid - " + length);
        }
        if (length == UuidParser.FULL_UUID_LENGTH) {
            ByteBuffer buf = ByteBuffer.wrap(uuidBytes).order(ByteOrder.LITTLE_ENDIAN);
            // Bytes 8 to 15 hold the high 64 bits and bytes 0 to 7 the low 64 bits.
            long msb = buf.getLong(8);
            long lsb = buf.getLong(0);
            return new ParcelUuid(new UUID(msb, lsb));
        } else {
            long shortUuid;
            if (length == UuidParser.SHORT_UUID_LENGTH) {
                // Byte 0 is the low byte.
                shortUuid = uuidBytes[0] & 0xFF;
                shortUuid += (uuidBytes[1] & 0xFF) << 8;
            } else {
                shortUuid = uuidBytes[0] & 0xFF;
                shortUuid += (uuidBytes[1] & 0xFF) << 8;
                shortUuid += (uuidBytes[2] & 0xFF) << 16;
                shortUuid += (uuidBytes[3] & 0xFF) << 24;
            }
            // The short value lands in the top 32 bits of the base's high half: bytes {0x0D, 0x18}
            // give 0x180D, so the result is 0000180d-0000-1000-8000-00805f9b34fb.
            long msb = BASE_UUID.getUuid().getMostSignificantBits() + (shortUuid << 32);
            long lsb = BASE_UUID.getUuid().getLeastSignificantBits();
            return new ParcelUuid(new UUID(msb, lsb));
        }
    }
}
