/*
 * Converts between date text and epoch milliseconds with a pattern the caller passes, building a
 * new SimpleDateFormat on every call.
 */
package com.zendatra.jincaopda.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtil {
    public static final String YMDHM = "yyyy-MM-dd HH:mm";

    public static long getLongtime(String time, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static String millsToTime(long mills, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(mills));
    }
}
