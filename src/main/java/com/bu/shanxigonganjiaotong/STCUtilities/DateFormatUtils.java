/*
 * Formats epoch milliseconds to the minute in the device's default time zone, building a new
 * formatter on each call.
 */
package com.bu.shanxigonganjiaotong.STCUtilities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtils {

    /**
     * 毫秒时间转为 "yyyy-MM-dd HH:mm"（本地时区），例如 2017-07-14 10:40。
     */
    public static String formatDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }
}
