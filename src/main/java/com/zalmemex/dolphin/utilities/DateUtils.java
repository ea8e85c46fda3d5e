package com.zalmemex.dolphin.utilities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Current date and time as text, in the forms stored in the tables, shown on screen and used in
 * ids.
 */
public class DateUtils {

    // Day only, e.g. 2024-05-31 (mobile_access_logs.currentdate).
    public static String getDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    // Date and time, e.g. 2024-05-31 14:05:09 (captured_at, start/end times, photo stamps).
    public static String getCurrentDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    // Digits only, down to the millisecond, e.g. 20240531140509123 (the middle part of track and
    // sighting ids).
    public static String getTimestamp() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }
}
