/*
 * Static helpers that turn text into epoch milliseconds and format the current system time as
 * display strings. Every call builds its own SimpleDateFormat with the default locale and time
 * zone, so the methods share no formatter state. The parsers swallow any parse failure and return
 * 0. getWeekEnglish maps the Chinese weekday names that the "EEEE" pattern gives under a Chinese
 * locale to three-letter English codes.
 */
package com.lwkandroid.imagepicker.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils
{
    /**
     * Pattern for the one-argument parseTime, to minute precision; seconds in the input are not
     * expected.
     */
    public static final String FORMAT_Y_M_D_H_M = "yyyy-MM-dd HH:mm";

    /**
     * Returns 0 on a parse failure and on a null date, because the NullPointerException is caught
     * too, so 0 cannot be told apart from the epoch. SimpleDateFormat.parse reads from the start
     * of the text, so text after a valid prefix is ignored.
     */
    public static long parseTime(String date)
    {
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_Y_M_D_H_M);
        try
        {
            return sdf.parse(date).getTime();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    public static long parseTime(String format, String date)
    {
        // The formatter is built outside the try, so an invalid pattern throws
        // IllegalArgumentException to the caller instead of returning 0.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        try
        {
            return sdf.parse(date).getTime();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取当前日期
     */
    public static String[] getValuesOfDate()
    {
        // Slots in order: year, month-day, weekday name, hour 00-23, minute and second.
        String[] result = new String[6];

        SimpleDateFormat formatter = null;
        // Every field reads this one snapshot, so the six values cannot straddle a second or
        // minute boundary.
        Date date = new Date(System.currentTimeMillis());
        // 获取年份
        formatter = new SimpleDateFormat("yyyy");
        result[0] = formatter.format(date);
        // 获取月份
        formatter = new SimpleDateFormat("MM-dd");
        result[1] = formatter.format(date);
        // 获取星期
        formatter = new SimpleDateFormat("EEEE");
        result[2] = formatter.format(date);
        // 获取小时
        formatter = new SimpleDateFormat("HH");
        result[3] = formatter.format(date);
        // 获取分钟
        formatter = new SimpleDateFormat("mm");
        result[4] = formatter.format(date);
        // 获取秒
        formatter = new SimpleDateFormat("ss");
        result[5] = formatter.format(date);
        return result;
    }

    /**
     * 获取当前时间
     */
    public static String getTime()
    {
        SimpleDateFormat formatter = null;
        Date date = new Date(System.currentTimeMillis());
        // 获取时间
        formatter = new SimpleDateFormat("HH:mm");
        return formatter.format(date);
    }

    /**
     * 获取公历的月份
     */
    public static String getGregorianMonth()
    {
        SimpleDateFormat formatter = null;
        Date date = new Date(System.currentTimeMillis());
        // 获取月日
        formatter = new SimpleDateFormat("M月d日");
        return formatter.format(date);
    }

    /**
     * 获取星期
     */
    public static String getWeek()
    {
        SimpleDateFormat formatter = null;
        Date date = new Date(System.currentTimeMillis());
        // 获取星期
        formatter = new SimpleDateFormat("EEEE");
        return formatter.format(date);
    }

    /**
     * Only exact matches of the seven names count, so English weekday names from a non-Chinese
     * locale fall through to "--:--". A null week throws NullPointerException from the switch.
     */
    public static String getWeekEnglish(String week)
    {
        String s = "";
        switch (week)
        {
            case "星期日":
                s = "SUN";
                break;
            case "星期一":
                s = "MON";
                break;
            case "星期二":
                s = "TUE";
                break;
            case "星期三":
                s = "WED";
                break;
            case "星期四":
                s = "THU";
                break;
            case "星期五":
                s = "FRI";
                break;
            case "星期六":
                s = "SAT";
                break;
            default:
                s = "--:--";
                break;
        }
        return s;
    }

}
