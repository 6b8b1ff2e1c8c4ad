package com.studio.xlauncher.base;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the launcher's own screens: a support FragmentActivity (for getSupportFragmentManager)
 * that hands itself out as the Context.
 */
public class BaseActivity extends FragmentActivity {

    private static final String tag = "BaseActivity";

    public Context getContext() {
        return this;
    }
}
