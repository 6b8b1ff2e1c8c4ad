package com.studio.xlauncher.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.studio.xlauncher.Launcher;
import com.studio.xlauncher.activity.EmptyActivity;

import java.util.List;

/**
 * Default home (launcher) handling. Clearing works for any app: a disabled stand-in home
 * activity (EmptyActivity) is switched on for a moment, which makes the system forget the chosen
 * home and ask again. Setting a default needs SET_PREFERRED_APPLICATIONS, which only system apps
 * get; elsewhere it is logged and skipped.
 */
public class SetDefaultUtils {
    private static final String tag = "SetDefaultUtils";

    private static Intent homeIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        return intent;
    }

    /**
     * True when HOME resolves straight to this app, with no chooser in between.
     */
    public static boolean isDefaultHome(Context context) {
        try {
            ResolveInfo res = context.getPackageManager().resolveActivity(homeIntent(), PackageManager.MATCH_DEFAULT_ONLY);
            return res != null && res.activityInfo != null
                    && context.getPackageName().equals(res.activityInfo.packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Drops the current default home choice and opens HOME, so the system shows its chooser.
     */
    public static void clearDefault(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.clearPackagePreferredActivities(context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        ComponentName fakeHome = new ComponentName(context, EmptyActivity.class);
        try {
            pm.setComponentEnabledSetting(fakeHome, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            Intent intent = homeIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                pm.setComponentEnabledSetting(fakeHome, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtils.i(tag, "清除默认桌面");
    }

    /**
     * Makes Launcher the preferred HOME activity among all installed home apps.
     */
    @SuppressWarnings("deprecation")
    public static void setDefault(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            List<ResolveInfo> homes = pm.queryIntentActivities(homeIntent(), PackageManager.MATCH_DEFAULT_ONLY);
            ComponentName[] set = new ComponentName[homes.size()];
            int bestMatch = 0;
            for (int i = 0; i < homes.size(); i++) {
                ResolveInfo info = homes.get(i);
                set[i] = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                if (info.match > bestMatch) {
                    bestMatch = info.match;
                }
            }
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_HOME);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            pm.addPreferredActivity(filter, bestMatch, set, new ComponentName(context, Launcher.class));
            LogUtils.i(tag, "设置默认桌面");
        } catch (SecurityException e) {
            Log.w(tag, "没有设置默认桌面的权限：" + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
