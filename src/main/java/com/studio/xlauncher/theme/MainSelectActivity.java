package com.studio.xlauncher.theme;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.studio.xlauncher.R;
import com.studio.xlauncher.base.BaseActivity;
import com.studio.xlauncher.screensave.ScreenSaveSelectActivity;

/**
 * Hub of the app's own screens (a top-app shortcut and the guide's last step): themes, the theme
 * album, screen saver and settings. Each of those screens starts this hub again on Back, so the hub
 * closes when it opens one.
 */
public class MainSelectActivity extends BaseActivity implements View.OnClickListener {

    private static final String tag = "MainSelectActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_select);
        findViewById(R.id.main_select_theme).setOnClickListener(this);
        findViewById(R.id.main_select_album).setOnClickListener(this);
        findViewById(R.id.main_select_screensave).setOnClickListener(this);
        findViewById(R.id.main_select_settings).setOnClickListener(this);
        findViewById(R.id.main_select_return).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Class<?> target = null;
        switch (v.getId()) {
            case R.id.main_select_theme:
                target = OnlineThemeActivity.class;
                break;
            case R.id.main_select_album:
                target = NewAlbumThemeListActivity.class;
                break;
            case R.id.main_select_screensave:
                target = ScreenSaveSelectActivity.class;
                break;
            case R.id.main_select_settings:
                target = SettingsActivity.class;
                break;
            case R.id.main_select_return:
                finish();
                return;
        }
        if (target != null) {
            startActivity(new Intent(this, target));
            finish();
        }
    }
}
