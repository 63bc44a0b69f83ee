/*
 * Reads a whole asset into memory one byte at a time and returns it decoded with the platform
 * default charset, or null when opening or reading fails; the stream is closed either way.
 */
package com.welrilio.sdk.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AssetUtil {
    /**
     * 仅适合文本文件
     */
    public static String readAsset(String fileName, Context context) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream inputStream = context.getAssets().open(fileName)) {
                int ch;
                while ((ch = inputStream.read()) != -1) {
                    bytes.write(ch);
                }
            }
            return bytes.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
