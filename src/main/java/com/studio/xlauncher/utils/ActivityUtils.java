/*
 * Tells whether a given activity class is on top, by reading the front running task from the
 * activity manager and comparing its top activity's class name.
 */
package com.studio.xlauncher.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * Activity state queries.
 */
public class ActivityUtils {
    private static final String tag = "ActivityUtils";

    /**
     * True when the top activity of the front task is the named class.
     */
    public static boolean isForeground(Context context, String className) {
        if (context == null || className == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        // Only the front task is requested; a null or empty list gives false.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty()) {
            ComponentName top = tasks.get(0).topActivity;
            // The comparison uses the full class name exactly.
            return top != null && className.equals(top.getClassName());
        }
        return false;
    }
}
