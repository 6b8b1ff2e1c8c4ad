/*
 * Turns three custom broadcast actions into analytics events sent through MobclickAgent. onReceive
 * matches the intent action against the constants below, copies the intent's extras into a string
 * map and posts it under a fixed event id with the application context; any other action is
 * ignored.
 */
package com.studio.xlauncher.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.studio.xlauncher.entity.DreamBean;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据统计事件通知的广播
 */
public class UmengAnalysisReceiver extends BroadcastReceiver {

    /**
     * A sender must set one of these as the intent action; each selects one branch of onReceive.
     */
    public static final String ACTION_UMENG_SCREEN_SAVE_USING = "com.studio.xlauncher.ACTION_UMENG_SCREEN_SAVE_USING";
    public static final String ACTION_UMENG_THEME_USING = "com.studio.xlauncher.ACTION_UMENG_THEME_USING";
    public static final String ACTION_UMENG_SCREEN_PROPERTY = "com.studio.xlauncher.ACTION_UMENG_SCREEN_PROPERTY";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(ACTION_UMENG_SCREEN_SAVE_USING)) {
            int screen_save_id = intent.getIntExtra("screen_save_id", -1);
            // -1 is the default when the extra is absent, so a broadcast without an id sends no
            // event.
            if (screen_save_id != -1) {
                Map<String, String> params = new HashMap<>();
                params.put("screen_save_id", "" + screen_save_id);
                // The id is turned into an array index by DreamBean.getPosition, and the title at
                // that index becomes the event's name value.
                params.put("screen_save_name", DreamBean.titles[DreamBean.getPosition(screen_save_id)]);
                MobclickAgent.onEvent(context.getApplicationContext(), "screen_save_using", params);
            }
        } else if (action.equals(ACTION_UMENG_THEME_USING)) {
            // A missing theme extra comes back as null and goes into the map as a null value,
            // which HashMap accepts.
            String theme_brand_using = intent.getStringExtra("theme_brand_using");
            String theme_model_using = intent.getStringExtra("theme_model_using");
            String theme_name_using = intent.getStringExtra("theme_name_using");
            String theme_id_using = intent.getStringExtra("theme_id_using");
            Map<String, String> params = new HashMap<>();
            params.put("theme_brand_using", theme_brand_using);
            params.put("theme_model_using", theme_model_using);
            params.put("theme_name_using", theme_name_using);
            params.put("theme_id_using", theme_id_using);
            MobclickAgent.onEvent(context.getApplicationContext(), "theme_using", params);
        } else if (action.equals(ACTION_UMENG_SCREEN_PROPERTY)) {
            // Unlike the screen saver branch, missing extras are not filtered here: each absent
            // value is sent as the string "-1".
            int screen_width = intent.getIntExtra("screen_width", -1);
            int screen_height = intent.getIntExtra("screen_height", -1);
            int densityDpi = intent.getIntExtra("densityDpi", -1);
            int sw = intent.getIntExtra("sw", -1);
            Map<String, String> params = new HashMap<>();
            params.put("screen_width", "" + screen_width);
            params.put("screen_height", "" + screen_height);
            // The map key is lower-case "densitydpi" while the extra read above is "densityDpi".
            params.put("densitydpi", "" + densityDpi);
            params.put("sw", "" + sw);
            MobclickAgent.onEvent(context.getApplicationContext(), "screen_property", params);
        }
    }
}
