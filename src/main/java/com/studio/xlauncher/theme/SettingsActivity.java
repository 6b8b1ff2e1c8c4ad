/*
 * Settings screen that binds to LauncherService and builds its UI only once the binder arrives. On
 * connection it first pushes any locally cached configuration to the service. It then sets up a
 * list of section titles and four fragments that all share the same service interface. Selecting a
 * row swaps the matching fragment into the content area, and the first section opens automatically
 * after the list is laid out. Back returns to MainSelectActivity, and onDestroy releases the
 * binding made in onCreate.
 */
package com.studio.xlauncher.theme;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.studio.xlauncher.ILauncherService;
import com.studio.xlauncher.LauncherService;
import com.studio.xlauncher.R;
import com.studio.xlauncher.base.BaseThemeActivity;
import com.studio.xlauncher.theme.adapter.ThemeSettingAdapter;
import com.studio.xlauncher.theme.fragment.settings.AboutFragment;
import com.studio.xlauncher.theme.fragment.settings.AdvancedSettingFragment;
import com.studio.xlauncher.theme.fragment.settings.NeedHelpFragment;
import com.studio.xlauncher.theme.fragment.settings.NormalSettingFragment;
import com.studio.xlauncher.update.UpdateManager;
import com.studio.xlauncher.utils.SPUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsActivity extends BaseThemeActivity implements ThemeSettingAdapter.OnItemClickListener {

    private static final String tag = "SettingsActivity";
    private ListView listView;
    private ThemeSettingAdapter adapter;
    private List<String> titles = new ArrayList<>();
    private View checkUpdateBtn;
    private ILauncherService launcherService;
    private ServiceConnection connection;

    private NormalSettingFragment normalSettingFragment;
    private AdvancedSettingFragment advancedSettingFragment;
    private NeedHelpFragment needHelpFragment;
    private AboutFragment themeAboutFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing this flag keeps the layout within the normal window bounds for this screen.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.activity_theme_settings);
        bindLauncherService();
    }

    private void bindLauncherService() {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The views, list data and fragments are created only here, after a non-null
                // service is obtained. Until then the list and update button have no handlers. If
                // the service connects again, this runs again and rebuilds them.
                launcherService = ILauncherService.Stub.asInterface(service);
                if (launcherService != null) {
                    syncConfigs();
                    initView();
                    initData();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(getApplicationContext(), LauncherService.class);
        // BIND_AUTO_CREATE starts the service if needed. The connection kept in the field is the
        // one onDestroy unbinds.
        bindService(intent, connection, BIND_AUTO_CREATE);
    }

    private void syncConfigs() {
        try {
            SPUtils spUtils = new SPUtils(getContext(), "xlancher_cache");
            // The defaults here are 15, 70, false and false. Booleans become 1 or 0 so that all
            // four values fit the int array the service takes.
            int screen_save_time = spUtils.getInt("screen_save_time", 15);
            int speed_offset = spUtils.getInt("speed_offset", 70);
            int ppt_speed = spUtils.getBoolean("ppt_speed", false) ? 1 : 0;
            int is_lock_home = spUtils.getBoolean("is_lock_home", false) ? 1 : 0;

            // When every cached value equals its default, nothing is pending and no remote call is
            // made.
            if (screen_save_time == 15
                    && speed_offset == 70
                    && ppt_speed == 0
                    && is_lock_home == 0) {
                return;
            }

            // The order is fixed: screen_save_time, speed_offset, ppt_speed, is_lock_home. For
            // example, a cached speed_offset of 80 with the rest at defaults sends {15, 80, 0, 0}.
            // After a successful call the cache is reset to the defaults, so the next sync skips
            // the call.
            int[] configs = new int[4];
            configs[0] = screen_save_time;
            configs[1] = speed_offset;
            configs[2] = ppt_speed;
            configs[3] = is_lock_home;

            // 同步一次配置项
            launcherService.syncConfigs(configs);

            // 初始化
            spUtils.putInt("screen_save_time", 15);
            spUtils.putInt("speed_offset", 70);
            spUtils.putBoolean("ppt_speed", false);
            spUtils.putBoolean("is_lock_home", false);
        } catch (RemoteException e) {
            // A RemoteException skips the reset, so the cached values stay and are sent again on
            // the next sync.
            e.printStackTrace();
        }
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.help_list);
        // The adapter wraps this same titles list, so initData fills the list and notifies rather
        // than creating a new adapter.
        adapter = new ThemeSettingAdapter(titles); // 数据
        listView.setAdapter(adapter);
        adapter.setListener(this); // 监听事件
        checkUpdateBtn = findViewById(R.id.check_update);
        checkUpdateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a new UpdateManager with the bound service and the support
                // fragment manager.
                new UpdateManager(getApplicationContext(), getSupportFragmentManager(), launcherService).checkHandleUpdate();
            }
        });
    }

    private void initData() {
        themeAboutFragment = new AboutFragment();
        themeAboutFragment.setLauncherService(launcherService);

        normalSettingFragment = new NormalSettingFragment();
        normalSettingFragment.setLauncherService(launcherService);

        advancedSettingFragment = new AdvancedSettingFragment();
        advancedSettingFragment.setLauncherService(launcherService);

        needHelpFragment = new NeedHelpFragment();
        needHelpFragment.setLauncherService(launcherService);

        // Titles come from the theme_setting string array; their order has to match the positions
        // handled in onItemClick.
        titles.clear();
        titles.addAll(Arrays.asList(getResources().getStringArray(R.array.theme_setting)));
        adapter.notifyDataSetChanged();

        // Posted so it runs after the list has laid out its rows. It clicks the first row's click
        // target and shows the normal settings fragment. If no row exists yet, nothing is selected
        // or shown.
        listView.post(new Runnable() {
            @Override
            public void run() {
                View itemView = listView.getChildAt(0);
                if (itemView == null) {
                    return;
                }
                View itemClick = itemView.findViewById(R.id.frame_item);
                itemClick.performClick();
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, normalSettingFragment).commitAllowingStateLoss();
            }
        });
    }

    public void onReturn(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // After the inherited back handling, the selector screen is started explicitly and this
        // activity is finished.
        super.onBackPressed();
        startActivity(new Intent(this, MainSelectActivity.class));
        finish();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Positions 0 to 3 map to the normal, advanced, help and about fragments, and any other
        // position does nothing. commitAllowingStateLoss lets the swap go through even after state
        // has been saved, and that swap is then not restored.
        if (position == 0) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, normalSettingFragment).commitAllowingStateLoss();
        } else if (position == 1) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, advancedSettingFragment).commitAllowingStateLoss();
        } else if(position == 2){
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, needHelpFragment).commitAllowingStateLoss();
        }else if(position == 3){
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, themeAboutFragment).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the binding made in onCreate; this runs even if the service never connected.
        unbindService(connection);
    }
}
