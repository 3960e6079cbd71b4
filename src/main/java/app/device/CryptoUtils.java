/*
 * Checks a short code carried in advertising bytes against the device's MAC address. verify
 * hex-encodes the scan data and builds a DESede key from the MAC. It then encrypts a block built
 * from four advertised bytes with encryptDesEde and compares the start of the ciphertext with the
 * two advertised bytes before them. toHex and fromHex convert between bytes and hex text at each
 * step.
 */
package app.device;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
    // Checks the code in the advertising data against the DESede-encrypted device data
    public boolean verify(String macAddress, byte[] scanData) {
        String advStr = toHex(scanData);
        // At least 13 bytes (26 hex characters) are needed; hex characters 14 to 25, which are
        // bytes 7 to 12, hold a 2-byte expected code followed by 4 data bytes.
        if (advStr.length() < 26) {
            return false;
        }
        String macStr = advStr.substring(14, 26);
        String keyStr = macStr.substring(0, 4);
        String dataStr = macStr.substring(4);
        // macAddress must split into at least six colon-separated two-digit hex parts, as in
        // AA:BB:CC:DD:EE:FF, or the indexing below throws; the key totals 48 hex characters, the
        // 24 bytes DESede takes.
        String[] addressArray = macAddress.split(":");
        // DESede key: fixed prefix, the six MAC address bytes, fixed suffix
        byte[] desKey = fromHex("0000000000000000" + addressArray[0]
                + addressArray[1]
                + addressArray[2]
                + addressArray[3]
                + addressArray[4]
                + addressArray[5]
                + "00000000000000000000");
        // Spreads the eight data digits over eight bytes by inserting 00 after every other digit:
        // data 1234ABCD becomes 10023004A00BC00D, one 8-byte block.
        String plainHex = dataStr.substring(0, 1) + "00" + dataStr.substring(1, 2)
                + dataStr.substring(2, 3) + "00" + dataStr.substring(3, 4)
                + dataStr.substring(4, 5) + "00" + dataStr.substring(5, 6)
                + dataStr.substring(6, 7) + "00" + dataStr.substring(7);
        String resStr = toHex(encryptDesEde(fromHex(plainHex), desKey));
        // Only the first two ciphertext bytes are compared, ignoring case, with the advertised
        // code.
        return resStr.substring(0, 4).equalsIgnoreCase(keyStr);
    }

    public String toHex(byte[] bArr) {
        return toHex(bArr, false);
    }

    /**
     * 字节 byte 转换成 16 进制字符串
     *
     * @param bArr 待转换的动态字节数组
     * @param ws   输出格式，true 有空格，false 没有空格
     * @return 十六进制字符串
     */
    public String toHex(byte[] bArr, boolean ws) {
        // Null or empty input gives null, not an empty string. Each byte is masked to 0-255 and
        // left-padded, so -1 gives ff and 10 gives 0a; with ws true, the trailing space is
        // trimmed.
        if (bArr == null || bArr.length < 1) return null;
        StringBuilder sb = new StringBuilder();
        String hex = null;
        for (byte b : bArr) {
            hex = Integer.toHexString(b & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            sb.append(hex);
            if (ws) {
                sb.append(" ");
            }
        }
        return sb.toString().trim();
    }

    public byte[] fromHex(String hex) {
        if (hex == null || hex.trim().equals("")) {
            return new byte[0];
        } else {
            // Two characters make one byte, so an odd-length string drops its last character
            // ("abc" gives the single byte 0xab); a non-hex character makes parseInt throw
            // NumberFormatException.
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < hex.length() / 2; i++) {
                bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2),
                        16);
            }
            return bytes;
        }
    }

    /**
     * DESede 加密
     *
     * @param data        待加密数据
     * @param encryptKey  密钥
     * @return 加密后的数据
     */
    public byte[] encryptDesEde(byte[] data, byte[] encryptKey) {
        SecretKeySpec secretKey = new SecretKeySpec(encryptKey, "DESede");
        Cipher cipher;
        try {
            // Any of the caught exceptions is printed and null is returned, so callers get null
            // rather than an exception.
            cipher = Cipher.getInstance("DESede");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            return cipher.doFinal(data);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return null;
    }
}
