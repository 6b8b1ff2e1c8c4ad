/*
 * Keeps the last conversion in static fields: Lunar1 fills them and the getters only format them,
 * so each getter reflects the date from the latest Lunar1 call. The conversion counts days since
 * the base date, removes whole lunar years and then months using lengths unpacked from LUNAR_INFO,
 * and the remainder is the day.
 */
package com.studio.xlauncher.utils;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 农历（阴历）工具：Lunar1() 按当前日期算出农历年、月、日，之后 getGanZhiYear() 给出干支纪年
 * （如"丙午年"），getLunarMonth() 给出农历月日（如"冬月初八"，闰月前加"闰"）。
 * 支持 1900-01-31（农历 1900 年正月初一）到 2099 年底；范围外的日期取不到农历，返回空串。
 */
public class LauarUtils {

    private static final String tag = "LauarUtils";

    /**
     * One entry per lunar year from 1900: bits 15..4 mark months 1..12 that have 30 days (bit 15 =
     * month 1), bits 3..0 give the leap month (0 = none), bit 16 marks a 30-day leap month.
     */
    private static final int[] LUNAR_INFO = {
            0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2, // 1900
            0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x18da3, 0x095b0, 0x14977, // 1910
            0x04970, 0x0a4b0, 0x1b0b6, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970, // 1920
            0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950, // 1930
            0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557, // 1940
            0x06ca0, 0x0b550, 0x15355, 0x04db0, 0x025b0, 0x18573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0, // 1950
            0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0, // 1960
            0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6, // 1970
            0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x1ad47, 0x0ab60, 0x09570, // 1980
            0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096e5, 0x092e0, // 1990
            0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5, // 2000
            0x0a950, 0x0b4a0, 0x0bca4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x05270, 0x0a930, // 2010
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4f0, 0x05260, 0x0ea65, 0x0d520, // 2020
            0x0daa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45, // 2030
            0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0, // 2040
            0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0, // 2050
            0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4, // 2060
            0x092d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0, // 2070
            0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160, // 2080
            0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252, // 2090
    };

    /**
     * Also the table's first year: entry i describes lunar year START_YEAR + i.
     */
    private static final int START_YEAR = 1900;

    /**
     * One position in the 60-year cycle indexes both arrays, mod 10 for the stem and mod 12 for
     * the branch.
     */
    private static final String[] GAN = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
    private static final String[] ZHI = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
    private static final String[] MONTH_NAMES = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    /**
     * Indexed by day/10: days 1-9 take 初, days 11-19 take 十 and days 21-29 take 廿.
     */
    private static final String[] DAY_TENS = {"初", "十", "廿", "三"};
    private static final String[] DAY_UNITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    private static int lunarYear;
    private static int lunarMonth;
    private static int lunarDay;
    private static boolean isLeapMonth;
    /**
     * Cleared at the start of every conversion; for an out-of-range date the getters return empty
     * strings, although the other fields keep older values.
     */
    private static boolean isValid;

    /**
     * 按当前日期（本机时区）重新计算农历。
     */
    public static void Lunar1() {
        Lunar1(Calendar.getInstance());
    }

    /**
     * 按给定日期重新计算农历（只用其年、月、日）。
     */
    public static synchronized void Lunar1(Calendar calendar) {
        // Whole days since 1900-01-31, counted on a UTC calendar so daylight saving cannot shift
        // the result.
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() zeroes the time fields, so both calendars sit at midnight and their difference
        // is whole days.
        day.clear();
        // Only the date is copied, so the caller's time of day is dropped.
        day.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        Calendar base = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        base.clear();
        base.set(START_YEAR, Calendar.JANUARY, 31);
        // Example: 1900-02-10 gives offset 10, which falls in the first month and becomes day 11.
        long offset = (day.getTimeInMillis() - base.getTimeInMillis()) / (24L * 60 * 60 * 1000);

        isValid = false;
        if (offset < 0) {
            return;
        }
        int year = START_YEAR;
        // Each pass removes one whole lunar year; the bound keeps yearDays from indexing past the
        // end of the table.
        while (year < START_YEAR + LUNAR_INFO.length && offset >= yearDays(year)) {
            offset -= yearDays(year);
            year++;
        }
        if (year >= START_YEAR + LUNAR_INFO.length) {
            return;
        }
        int leap = leapMonth(year);
        int month = 1;
        boolean leapNow = false;
        while (true) {
            // leapDays is read only while leapNow is set, which is right after ordinary month
            // `leap`; otherwise the month's own bit decides between 29 and 30.
            int days = leapNow ? leapDays(year) : monthDays(year, month);
            if (offset < days) {
                break;
            }
            offset -= days;
            // After month `leap` comes its leap month, then the next ordinary month.
            if (!leapNow && leap == month) {
                leapNow = true;
            } else {
                leapNow = false;
                month++;
            }
        }
        lunarYear = year;
        lunarMonth = month;
        lunarDay = (int) offset + 1;
        isLeapMonth = leapNow;
        isValid = true;
    }

    /**
     * 干支纪年，如"丙午年"。
     */
    public static String getGanZhiYear() {
        if (!isValid) {
            return "";
        }
        // 1984 was 甲子, the start of a 60-year cycle.
        int index = ((lunarYear - 1984) % 60 + 60) % 60;
        // The index stays in 0..59 even for years before 1984: 1900 gives (-84 % 60 + 60) % 60 =
        // 36, so GAN[6]=庚 and ZHI[0]=子.
        return GAN[index % 10] + ZHI[index % 12] + "年";
    }

    /**
     * 农历月日，如"冬月初八"、"闰四月十五"。
     */
    public static String getLunarMonth() {
        if (!isValid) {
            return "";
        }
        // lunarMonth counts from 1, while MONTH_NAMES counts from 0.
        return (isLeapMonth ? "闰" : "") + MONTH_NAMES[lunarMonth - 1] + "月" + getDayName(lunarDay);
    }

    private static String getDayName(int day) {
        // Without these cases, the rule below would give 十十 for day 10 and 廿十 for day 20.
        if (day == 10) {
            return "初十";
        }
        if (day == 20) {
            return "二十";
        }
        if (day == 30) {
            return "三十";
        }
        // Example: day 15 gives DAY_TENS[1]=十 and DAY_UNITS[4]=五, so 十五; day 23 gives 廿三.
        return DAY_TENS[day / 10] + DAY_UNITS[(day - 1) % 10];
    }

    private static int yearDays(int year) {
        int sum = 0;
        for (int m = 1; m <= 12; m++) {
            sum += monthDays(year, m);
        }
        // The leap month adds 0 days in a year without one, and 29 or 30 days otherwise.
        return sum + leapDays(year);
    }

    private static int leapMonth(int year) {
        return LUNAR_INFO[year - START_YEAR] & 0xf;
    }

    private static int leapDays(int year) {
        if (leapMonth(year) == 0) {
            return 0;
        }
        return (LUNAR_INFO[year - START_YEAR] & 0x10000) != 0 ? 30 : 29;
    }

    private static int monthDays(int year, int month) {
        // Month 1 tests 0x8000 and month 12 tests 0x8000 >> 11 = 0x10, so the four low bits
        // holding the leap month are never read as a month.
        return (LUNAR_INFO[year - START_YEAR] & (0x8000 >> (month - 1))) != 0 ? 30 : 29;
    }
}
