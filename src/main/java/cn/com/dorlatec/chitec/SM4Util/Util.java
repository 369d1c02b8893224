/*
 * Converts byte arrays to upper-case hexadecimal text and back, two characters per byte.
 */
package cn.com.dorlatec.chitec.SM4Util;

/**
 * 十六进制与字节数组互转
 */
public class Util {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Upper-case hex, two characters per byte.
     */
    public static String byteToHex(byte[] b) {
        if (b == null) {
            throw new IllegalArgumentException("Argument b ( byte array ) is null! ");
        }
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte value : b) {
            // The mask removes the sign bits that the shift carries in, so byte -1 gives the index
            // 15 twice and produces "FF".
            sb.append(HEX_DIGITS[(value >> 4) & 0x0f]);
            sb.append(HEX_DIGITS[value & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * Reads upper- or lower-case hex; null or "" gives null.
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.isEmpty()) {
            return null;
        }
        String hex = hexString.toUpperCase();
        // An odd-length string drops its last character, so "ABC" gives the single byte 0xAB.
        int length = hex.length() / 2;
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (Character.digit(hex.charAt(pos), 16) << 4 | Character.digit(hex.charAt(pos + 1), 16));
        }
        return d;
    }
}
