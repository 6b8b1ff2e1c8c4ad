/*
 * Constants shared across the launcher: build flags, folders under external storage, theme asset
 * names, the soft-time choices, server addresses and SharedPreferences names. Every storage path
 * is built once, when the class is first loaded, by appending a fixed folder to the external
 * storage root, so a root that changes later is not picked up. The server URL that callers use
 * comes from one of three private base addresses.
 */
package com.studio.xlauncher;

import android.os.Environment;

public class Constant {

    /**
     * Compile-time switch. Code that branches on it can be left out of the build when it is false.
     */
    public static final boolean IS_NORMAL_APP = false;
    /**
     * XLauncherApplication passes this to UMConfigure.setLogEnabled, so it also turns the SDK's
     * logging on or off.
     */
    public static final boolean WRITE_LOG_ENABLE = false;


    //configuration dir
    public static final String ICONFIG_DIR = Environment.getExternalStorageDirectory().getPath() + "/Iconfig/";
    /**
     * Points at the ini file inside the folder in ICONFIG_DIR. The two must be changed together.
     */
    public static final String ICONFIG_FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/Iconfig/Iconfig.ini";
    public static final String PLUGIN_DIR = Environment.getExternalStorageDirectory().getPath() + "/XCloudC/xui_plugin/";
    public static final String ACTIVE_FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/XCloudC/xlauncher/key";
    public static final String XML_DIR = Environment.getExternalStorageDirectory().getPath() + "/XCloudC/tasklist/";
    public static final String UPDATE_DIR = Environment.getExternalStorageDirectory().getPath() + "/XCloudC/update/";
    public static final String TEST_DIR = Environment.getExternalStorageDirectory().getPath() + "/XCloudC/test/test.txt";
    public static final String IMG_DIR = Environment.getExternalStorageDirectory().getPath() + "/XCloudC/image/";
    public static final String IMG_CUSTOM_SAVE_NAME = "custom_bg.jpg";


    //theme
    public static final String THEME_DATA_FILE_NAME = "theme.xui";
    public static final String PLUGIN_RAW = "theme_info";
    public static final String WEATHER_ASSETS_DIR = "weather";
    public static final String WEATHER_ASSETS_IMG_DIR = "weather/img";


    //soft time
    public static final int[] TIME_CHOICES = {00, 5, 10, 20, 30, 40, 50, 60};


    private static final String DEBUG_SERVER_LAN_URL = "http://192.168.230.200/";
    private static final String DEBUG_SERVER_OUT_URL = "http://test.launcher-backend.example/";
    private static final String RELEASE_SERVER_URL = "http://ws.launcher-backend.example/";
    /**
     * Selects one of the three private base addresses. Only this value and SERVER_URL are public,
     * so switching environments means changing this single assignment.
     */
    public static final String BASE_SERVER_URL = RELEASE_SERVER_URL;
    /**
     * Built by appending "XStewardWeb/" to BASE_SERVER_URL, so it always ends with a slash.
     */
    public static final String SERVER_URL = BASE_SERVER_URL + "XStewardWeb/";

    /**
     * SharedPreferences file name. The two key constants below are stored in this file.
     */
    public static final String SP_NAME = "xlancher_cache";
    public static final String SP_WALLPAPER_ID_KEY = "wallpaper_id";
    public static final String SP_WALLPAPER_PATH_KEY = "wallpaper_path";


}
