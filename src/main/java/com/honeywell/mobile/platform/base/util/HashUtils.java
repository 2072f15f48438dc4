/*
 * Computes a message digest of a byte array with a named algorithm through
 * java.security.MessageDigest.
 */
package com.honeywell.mobile.platform.base.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
    private static String DEFAULT_PACKAGE = "com.example.air.app";

    /**
     * Returns null when the algorithm name is unknown, after printing the stack trace; for example
     * "SHA-256" yields 32 bytes.
     */
    public static byte[] digest(byte[] content, String algorithm) {
        MessageDigest shaDigest = null;
        byte[] result = null;
        try {
            shaDigest = MessageDigest.getInstance(algorithm);
            shaDigest.update(content);
            result = shaDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }
}
