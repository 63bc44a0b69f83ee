/*
 * Formats epoch milliseconds as a dash-separated local date-time string, either for a given
 * instant or for the current clock time.
 */
package com.welrilio.sdk.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static String getCurrentTime() {
        return formatTime(System.currentTimeMillis());
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatTime(long timeMillis){
        // A new formatter is built per call, so no SimpleDateFormat instance is shared between
        // threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        return format.format(new Date(timeMillis));
    }
}
