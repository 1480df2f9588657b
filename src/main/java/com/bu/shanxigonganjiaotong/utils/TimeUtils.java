/*
 * Turns second-based Unix timestamps into display values in the device's time zone: a relative
 * label, the day of month, and whether the time is today. Each method multiplies by 1000 because
 * Date and Calendar take milliseconds.
 */
package com.bu.shanxigonganjiaotong.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

    /**
     * 时间戳转相对时间
     * 
     * @param peviousTime 秒级时间戳
     */
    public static String formatRelativeTime(long peviousTime) {
        String relative = null;

        Date date = new Date(peviousTime * 1000);
        Calendar ca = Calendar.getInstance();
        ca.setTime(date);
        long current = System.currentTimeMillis();
        // A future time is clamped to zero elapsed seconds, giving 0秒前.
        long second = (current - date.getTime()) / 1000;
        if (second < 0) {
            second = 0;
        }
        Log.e("second", "second" + second);
        // Buckets are tried from smallest: 45 s gives 45秒前, 150 s gives 2分钟前, 18000 s gives 5小时前,
        // 100000 s gives 1天前, and 172800 s or more falls to the dated form.
        if ((int) second < 60 && (int) second >= 0) {
            relative = (int) second + "秒前";
        } else if ((int) (second / 60) < 60 && (int) (second / 60) > 0) {
            relative = (int) (second / 60) + "分钟前";
        } else if ((int) (second / (60 * 60)) < 24 && (int) (second / (60 * 60)) > 0) {
            relative = (int) (second / (60 * 60)) + "小时前";
        } else if ((int) (second / (60 * 60 * 24)) <= 1 && (int) (second / (60 * 60 * 24)) > 0) {
            relative = (int) (second / (60 * 60 * 24)) + "天前";
        } else if ((int) (second / (60 * 60 * 24)) > 1) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
            relative = format.format(new Date(peviousTime * 1000));
        }

        return relative;

    }

    /**
     * 把时间戳转换成DayOfMonth
     * 
     * @param time 秒级时间戳
     */
    public static int getDayOfMonth(long time) {
        time = time * 1000;
        Date date = new Date(time);
        Calendar ca = Calendar.getInstance();
        ca.setTime(date);
        // The day is read in the default time zone, so one timestamp can give different days in
        // different zones.
        return ca.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 秒级时间戳是否在今天 (same year and day of year, device time zone)
     */
    public static boolean isToday(long time) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time * 1000);
        Calendar now = Calendar.getInstance();
        // Day of year alone repeats every year, so the year is compared too.
        return day.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }
}
