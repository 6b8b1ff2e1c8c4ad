/*
 * Background IntentService for theme work. Requests are handled one at a time on its worker
 * thread. Of the four request actions, only ACTION_SELECTED_THEME_COPY does anything: it
 * broadcasts LOADING, copies the theme file named by the "filePath" extra through
 * FileUtils.copyTheme, then broadcasts CHANGED. Any other action returns without doing work or
 * sending a broadcast.
 */
package com.studio.xlauncher;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.studio.xlauncher.utils.FileUtils;

public class InitService extends IntentService {

    /**
     * The first four constants are actions this service accepts. The four below them are broadcast
     * actions, and only LOADING and CHANGED are sent from here.
     */
    public static final String ACTION_THEME_COPY = "com.xui.launcher.THEME_COPY";
    public static final String ACTION_SCAN_TOP_APP = "com.xui.launcher.SCAN_TOP_APP";
    public static final String ACTION_SCAN_ALL_APP = "com.xui.launcher.SCAN_ALL_APP";
    public static final String ACTION_SELECTED_THEME_COPY = "com.xui.launcher.SELECTED_THEME_COPY";

    public static final String ACTION_THEME_CHANGED = "com.xui.theme.CHANGED";
    public static final String ACTION_THEME_LOADING = "com.xui.theme.LOADING";
    public static final String ACTION_SCAN_TOP_APP_OVER = "com.xui.launcher.SCAN_TOP_APP_OVER";
    public static final String ACTION_SCAN_APP_OVER = "com.xui.launcher.SCAN_APP_OVER";


    private static final String tag = "InitService";

    /**
     * The name given to the superclass becomes the name of the worker thread.
     */
    public InitService() {
        super("InitService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        String action = intent.getAction();
        if (ACTION_SELECTED_THEME_COPY.equals(action)) {
            String filePath = intent.getStringExtra("filePath");

            //broadcast that theme loading started
            Intent loadingIntent = new Intent(ACTION_THEME_LOADING);
            sendBroadcast(loadingIntent);


            // A missing or empty path skips the copy but still sends CHANGED, so listeners always
            // get a LOADING followed by a CHANGED.
            if (!TextUtils.isEmpty(filePath)) {
                FileUtils.copyTheme(getApplicationContext(), filePath);
            }

            //broadcast that the theme has changed
            Intent changeIntent = new Intent(ACTION_THEME_CHANGED);
            sendBroadcast(changeIntent);

        }

    }
}
