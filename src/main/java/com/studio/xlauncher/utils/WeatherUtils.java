/*
 * Sorts a weather description into one of seven TYPE_ codes by keyword search, then picks either a
 * background drawable or an icon for that type. Backgrounds come in a day and a night variant,
 * chosen by the hour. Both resource-id methods go through getWeatherType. getWeatherBg and
 * getWeatherIcon only turn those ids into a Drawable or a decoded Bitmap, and return null when the
 * context is null.
 */
package com.studio.xlauncher.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.studio.xlauncher.R;

/**
 * 天气工具：把天气状态（高德实况天气的中文描述，如"晴"、"多云"、"小雨"，无数据时为"无数据"）
 * 归成几类，给出仪表盘的背景图（分白天、夜晚）和天气图标。
 */
public class WeatherUtils {

    private static final String tag = "WeatherUtils";

    /**
     * Any type value without its own switch case, TYPE_NONE included, gets the default "none"
     * artwork.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_SUNNY = 1;
    public static final int TYPE_CLOUDY = 2;
    public static final int TYPE_OVERCAST = 3;
    public static final int TYPE_RAIN = 4;
    public static final int TYPE_SNOW = 5;
    public static final int TYPE_FOG = 6;

    /**
     * Daytime runs from 06:00 to 17:59; the other hours use the night background.
     */
    private static final int DAY_START_HOUR = 6;
    /**
     * Exclusive end: hour 18 already counts as night.
     */
    private static final int DAY_END_HOUR = 18;

    /**
     * 天气状态归类。按关键字判断，雪先于雨（"雨夹雪"算雪），雾、霾、沙、尘算雾，
     * 空串、"无数据"及不认识的描述算无数据。
     */
    public static int getWeatherType(String weatherState) {
        if (TextUtils.isEmpty(weatherState)) {
            return TYPE_NONE;
        }
        // Each test returns at once, so a description is filed under the first keyword group it
        // contains, in the order written here. Hail (冰雹) is grouped with snow.
        if (weatherState.contains("雪") || weatherState.contains("冰雹")) {
            return TYPE_SNOW;
        }
        if (weatherState.contains("雨")) {
            return TYPE_RAIN;
        }
        // Tested before 阴 and 云, so a text holding both a haze word and 阴 counts as fog.
        if (weatherState.contains("雾") || weatherState.contains("霾") || weatherState.contains("沙") || weatherState.contains("尘")) {
            return TYPE_FOG;
        }
        if (weatherState.contains("阴")) {
            return TYPE_OVERCAST;
        }
        if (weatherState.contains("云")) {
            return TYPE_CLOUDY;
        }
        // Wind-only and calm descriptions show the sunny art. Because this test comes last, 风
        // decides only when no earlier keyword matched: a text with both 风 and 雨 is rain.
        if (weatherState.contains("晴") || weatherState.contains("风") || weatherState.contains("平静")) {
            return TYPE_SUNNY;
        }
        return TYPE_NONE;
    }

    /**
     * 天气背景：按天气类型和小时（0-23，6 点到 17 点为白天）取背景图。
     */
    public static Drawable getWeatherBg(Context context, String weatherState, int hourOfDay) {
        if (context == null) {
            return null;
        }
        return ContextCompat.getDrawable(context, getWeatherBgResId(weatherState, hourOfDay));
    }

    public static int getWeatherBgResId(String weatherState, int hourOfDay) {
        // Worked example: hour 6 and hour 17 give day, while hour 18 and hour 5 give night. An
        // out-of-range value such as 24 or -1 fails one bound and also gets the night variant.
        boolean day = hourOfDay >= DAY_START_HOUR && hourOfDay < DAY_END_HOUR;
        switch (getWeatherType(weatherState)) {
            case TYPE_SUNNY:
                return day ? R.drawable.weather_bg_sunny_day : R.drawable.weather_bg_sunny_night;
            case TYPE_CLOUDY:
                return day ? R.drawable.weather_bg_cloudy_day : R.drawable.weather_bg_cloudy_night;
            case TYPE_OVERCAST:
                return day ? R.drawable.weather_bg_overcast_day : R.drawable.weather_bg_overcast_night;
            case TYPE_RAIN:
                return day ? R.drawable.weather_bg_rain_day : R.drawable.weather_bg_rain_night;
            case TYPE_SNOW:
                return day ? R.drawable.weather_bg_snow_day : R.drawable.weather_bg_snow_night;
            case TYPE_FOG:
                return day ? R.drawable.weather_bg_fog_day : R.drawable.weather_bg_fog_night;
            default:
                return day ? R.drawable.weather_bg_none_day : R.drawable.weather_bg_none_night;
        }
    }

    /**
     * 天气图标（位图），无数据时为默认图标。
     */
    public static Bitmap getWeatherIcon(Context context, String weatherState) {
        if (context == null) {
            return null;
        }
        // The resource is decoded again into a new Bitmap on every call; nothing here caches it.
        return BitmapFactory.decodeResource(context.getResources(), getWeatherIconResId(weatherState));
    }

    public static int getWeatherIconResId(String weatherState) {
        switch (getWeatherType(weatherState)) {
            case TYPE_SUNNY:
                return R.drawable.weather_icon_sunny;
            case TYPE_CLOUDY:
                return R.drawable.weather_icon_cloudy;
            case TYPE_OVERCAST:
                return R.drawable.weather_icon_overcast;
            case TYPE_RAIN:
                return R.drawable.weather_icon_rain;
            case TYPE_SNOW:
                return R.drawable.weather_icon_snow;
            case TYPE_FOG:
                return R.drawable.weather_icon_fog;
            default:
                // This fallback serves TYPE_NONE and any other unmatched type value.
                return R.drawable.weather_default;
        }
    }
}
