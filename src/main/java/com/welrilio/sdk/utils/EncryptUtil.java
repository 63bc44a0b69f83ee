/*
 * Hashes UTF-8 text with MD5 or SHA-256 and returns the digest as lowercase hex, so the result is
 * 32 characters for MD5 and 64 for SHA-256; a null text ends in a RuntimeException.
 */
package com.welrilio.sdk.utils;

import java.security.MessageDigest;

/**
 * 摘要工具
 */
public class EncryptUtil {

    public static String md5(String text) {
        return digest("MD5", text);
    }

    // 广告上报的用户标识
    public static String encrypt(String text) {
        return digest("SHA-256", text);
    }

    private static String digest(String algorithm, String text) {
        try {
            byte[] bytes = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff and padding to two digits keeps the byte 0x0c as "0c" and
                // turns -1 into "ff" rather than a negative value.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
