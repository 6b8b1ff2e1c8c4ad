package com.studio.xlauncher.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the theme, settings and activation screens. Every created screen is kept in one list
 * until it is destroyed, so destroyAllActivities can close them all at once (after a theme is
 * applied the user goes straight back to the home screen).
 */
public abstract class BaseThemeActivity extends FragmentActivity {

    private static final String tag = "BaseThemeActivity";

    private static final List<BaseThemeActivity> activities = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (activities) {
            activities.add(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        synchronized (activities) {
            activities.remove(this);
        }
    }

    public Context getContext() {
        return this;
    }

    /**
     * Finishes every theme screen still open, this one included.
     */
    public void destroyAllActivities() {
        List<BaseThemeActivity> list;
        synchronized (activities) {
            list = new ArrayList<>(activities);
        }
        for (BaseThemeActivity activity : list) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
