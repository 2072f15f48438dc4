package com.honeywell.mobile.platform.base.util;

/**
 * String and hex-string helpers.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * Lower-case hex with no separators: {0x0A, 0xFF} gives "0aff".
     */
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    public static String toHexString(byte[] bytes) {
        return toHex(bytes);
    }

    /**
     * Parses a hex string of either case, two digits a byte: "0aFF" gives {0x0A, 0xFF}.
     */
    public static byte[] fromHex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static byte[] hexToBytes(String hex) {
        return fromHex(hex);
    }

    /**
     * The device's SSID from its MAC id: the last {@code byteCount} bytes of the MAC, in upper-case
     * hex.
     */
    public static String parseSsid(String macId, int byteCount) {
        String mac = macId == null ? "" : macId.replace(":", "").toUpperCase();
        return mac.substring(Math.max(0, mac.length() - 2 * byteCount));
    }
}
