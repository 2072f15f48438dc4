package com.honeywell.mobile.platform.base.util;

import java.nio.charset.Charset;

/**
 * Accept byte array input and convert to hexadecimal string
 */
public class HexCodec {

    /**
     * Convert to hexadecimal string
     */
    public static String toHexString(byte[] bytes) {
        // Check parameter
        if (bytes == null || bytes.length <= 0)
            return null;
        // Convert to hexadecimal
        StringBuilder strResult = new StringBuilder("");
        // Each byte becomes two upper-case hex digits plus a space, including a trailing one:
        // {0x0A, 0xFF} gives "0A FF ".
        for (int i = 0; i < bytes.length; i++) {
            // The 0xff mask stops negative bytes sign-extending: -1 gives "ff", not "ffffffff".
            String strTemp = Integer.toHexString(bytes[i] & 0xff);
            if (strTemp.length() < 2)
                strResult.append(0);
            strResult.append(strTemp);
            strResult.append(" ");
        }
        return strResult.toString().toUpperCase();
    }

    /**
     * Convert short data to two bytes, high byte first.
     */
    public static byte[] shortToBytes(short s) {
        short temp = s;
        byte[] bytes = new byte[2];
        // Java's % keeps the sign, but the byte cast keeps only the low 8 bits, so negatives still
        // encode correctly: -2 gives {0xFF, 0xFE}.
        for (int i = 1; i >= 0; i--) {
            bytes[i] = (byte) (temp % 256);
            temp = (short) (temp >> 8);
        }
        return bytes;
    }

    /**
     * Convert byte data to short data.
     *
     * @param bytes
     * @param offset
     * @param isLittleEndian true: Little-endian false: Big endian
     */
    public static short bytesToShort(byte[] bytes, int offset, boolean isLittleEndian) {
        return (short) bytesToLong(bytes, offset, 2, isLittleEndian);
    }

    /**
     * Convert byte data to byte data.
     */
    public static byte bytesToByte(byte[] bytes, int offset) {
        return (byte) bytesToLong(bytes, offset, 1, false);
    }

    /**
     * copy bytes
     *
     * @param bytes
     * @param offset
     * @param length
     */
    public static byte[] copyBytes(byte[] bytes, int offset, int length) {
        // An out-of-range offset or length throws from arraycopy; a negative length throws at
        // allocation.
        byte[] ret = new byte[length];
        System.arraycopy(bytes, offset, ret, 0, length);
        return ret;
    }

    /**
     * Length must be 0 to 8; the result is unsigned within that width. {0x12, 0x34} gives 0x1234
     * big-endian and 0x3412 little-endian.
     */
    public static long bytesToLong(byte[] bytes, int offset, int length, boolean isLittleEndian) {
        long value = 0;
        if (isLittleEndian) {
            for (int i = 0; i < length; i++) {
                value |= (((long) (bytes[i + offset] & 0xff)) << (8 * i));
            }

        } else {
            for (int i = 0; i < length; i++) {
                value |= (((long) (bytes[i + offset] & 0xff)) << (8 * (length - 1 - i)));
            }
        }
        return value;
    }

    /**
     * Stops at the first zero byte. Each byte is cast straight to char, so negative bytes become
     * chars from U+FF80 up.
     */
    public static String toAsciiString(byte[] value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length; i++) {
            if (value[i] == 0) {
                break;
            }
            sb.append((char) value[i]);
        }
        return sb.toString();
    }

    public static String bytesToString(byte[] bytes, Charset charset) {
        // A null charset falls back to the platform default.
        if (charset == null) {
            charset = Charset.defaultCharset();
        }
        return new String(bytes, charset);
    }

    public static String bytesToString(byte[] bytes) {
        return bytesToString(bytes, null);
    }

}
