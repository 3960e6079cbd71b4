/*
 * Walks raw advertising bytes as a run of length-type-data structures and collects the service
 * UUIDs and the complete local name into a UuidGroup. Each length byte counts the type byte plus
 * its data, so the branches consume length - 1 bytes before the next length is read.
 */
package app.device;

import app.ids.UuidGroup;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class ScanRecordParser {
    public static final String TAG = "c";
    public static UuidGroup parseAdvertisingData(byte[] advData) {
        List<UUID> uuids = new ArrayList<>();
        String bleName = null;
        // Null input gives an empty UUID list and a null name.
        if (advData == null) {
            return new UuidGroup(uuids, null);
        }
        ByteBuffer buffer = ByteBuffer.wrap(advData).order(ByteOrder.LITTLE_ENDIAN);
        // Parsing stops at a zero length byte, or when two or fewer bytes remain.
        while (buffer.remaining() > 2) {
            int length = buffer.get() & 0xFF;
            if (length == 0x00) break;

            byte type = buffer.get();
            // A structure longer than the bytes left is broken: the rest is not read.
            if (length - 1 > buffer.remaining()) break;
            switch (type) {
                case 0x02: // AD 类型是 16-bit 服务标识符列表
                case 0x03: {
                    // Each 16-bit UUID is read little-endian and placed into the Bluetooth base
                    // UUID: bytes 0F 18 give 0000180f-0000-1000-8000-00805f9b34fb, and a length of
                    // 5 holds two such UUIDs.
                    while (length >= 3) {
                        uuids.add(UUID.fromString(String.format(
                                "%08x-0000-1000-8000-00805f9b34fb", buffer.getShort())));
                        length -= 2;
                    }
                    break;
                }
                case 0x06: // AD 类型是 128-bit 服务标识符列表
                case 0x07: {
                    // Little-endian, so the low 64 bits come first and are read before the high 64
                    // bits.
                    while (length >= 17) {
                        long lsb = buffer.getLong();
                        long msb = buffer.getLong();
                        uuids.add(new UUID(msb, lsb));
                        length -= 16;
                    }
                    break;
                }
                case 0x09: // Complete Local Name
                    // If several name structures appear, the last one read wins.
                    byte[] nameBytes = new byte[length - 1];
                    buffer.get(nameBytes);
                    try {
                        bleName = new String(nameBytes, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    buffer.position(buffer.position() + length - 1);
                    break;
            }
        }
        return new UuidGroup(uuids, bleName);
    }
}
