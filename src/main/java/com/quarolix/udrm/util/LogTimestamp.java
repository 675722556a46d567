/*
 * Formats the current time to the millisecond, with a fixed US locale, for log lines.
 */
package com.quarolix.udrm.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The time put before each saved log line.
 */
public class LogTimestamp {

    public static String timestamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }
}
