package com.studio.xlauncher.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Device, memory and package facts. Lookups that need a permission the app lacks give "".
 */
public class SystemUtils {
    private static final String tag = "SystemUtils";

    /**
     * Meta-data key in the manifest's application element holding the head-unit maker's code.
     */
    public static final String META_FACTORY_CODE = "FACTORY_CODE";

    /**
     * Heap the system grants this app, in MB (ActivityManager memory class).
     */
    public static int getAllocateMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return 0;
        }
        return am.getMemoryClass();
    }

    /**
     * Largest heap this VM may grow to, in MB.
     */
    public static long getMaxAllocateMemory() {
        return Runtime.getRuntime().maxMemory() / 1024 / 1024;
    }

    /**
     * Version code of the installed app, 0 if it cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Version name of the installed app, "" if it cannot be read.
     */
    public static String getVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Version code of an APK file, -1 when the file cannot be parsed.
     */
    public static int getApkVersionCode(Context context, String apkPath) {
        try {
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
            if (info != null) {
                return info.versionCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * A new random unit id (32 hex digits). Config stores the first one, so it stays fixed for
     * the installation.
     */
    public static String getUu() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The head-unit maker's code from the manifest meta-data FACTORY_CODE, "" when absent.
     */
    public static String getFactoryCode(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object code = info.metaData.get(META_FACTORY_CODE);
                if (code != null) {
                    return code.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Channel named by the version name after its last '_', e.g. "2.3.1_car" gives "car". A name
     * without '_' gives "".
     */
    public static String getChannelFromVersion(Context context) {
        String version = getVersion(context);
        int pos = version.lastIndexOf('_');
        if (pos >= 0 && pos < version.length() - 1) {
            return version.substring(pos + 1);
        }
        return "";
    }

    /**
     * A stable device id: a name-based UUID made from the Android id, the hardware serial and the
     * board, brand and model.
     */
    public static String getSystemUUID(Context context) {
        String serial = "";
        try {
            serial = Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        String seed = getAndroidId(context) + "|" + serial + "|" + Build.BOARD + "|" + Build.BRAND + "|" + Build.MODEL;
        return UUID.nameUUIDFromBytes(seed.getBytes()).toString();
    }

    /**
     * Android release name, e.g. "6.0.1".
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getMac(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wm != null) {
                WifiInfo info = wm.getConnectionInfo();
                if (info != null && info.getMacAddress() != null) {
                    return info.getMacAddress();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String imei = tm.getDeviceId();
                return imei == null ? "" : imei;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getIccid(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String iccid = tm.getSimSerialNumber();
                return iccid == null ? "" : iccid;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getAndroidId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return TextUtils.isEmpty(id) ? "" : id;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
