/*
 * Builds the local theme manager. loadLocalThemes scans the plugin folder on an io thread;
 * updateUi stores the result in localThemes, derives the group list from it and fills both the
 * group adapter and LocalThemeListFragment on the main thread. Clicking a group filters
 * localThemes by an exact brand and model match, while row 0 shows everything. Both lists are
 * rebuilt on every load, and copies are handed to the adapter and the fragment.
 */
package com.studio.xlauncher.theme;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.studio.xlauncher.Constant;
import com.studio.xlauncher.R;
import com.studio.xlauncher.base.BaseThemeActivity;
import com.studio.xlauncher.entity.LocalTheme;
import com.studio.xlauncher.entity.ThemeGroupEntity;
import com.studio.xlauncher.theme.adapter.ThemeGroupAdapter;
import com.studio.xlauncher.theme.fragment.theme.LocalThemeListFragment;
import com.studio.xlauncher.utils.AppUtils;
import com.studio.xlauncher.wallpaper.ThemeConfigManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 本地主题管理. Left: the groups (all themes, then one row per car brand and model); right:
 * LocalThemeListFragment with the themes of the chosen group. The list is the built-in theme
 * followed by the plugins downloaded to Constant.PLUGIN_DIR, newest first.
 */
public class LocalThemeActivity extends BaseThemeActivity implements ThemeGroupAdapter.OnItemClickListener {

    private static final String tag = "LocalThemeActivity";

    private View loadingV;
    private ListView groupListV;
    private ThemeGroupAdapter groupAdapter;
    private LocalThemeListFragment listFragment;
    /**
     * Latest scan; onDestroy unsubscribes it so that a scan finishing later does not update views.
     */
    private Subscription subscription;

    /**
     * Full result of the last scan, and the source that every group filter works from.
     */
    private final List<LocalTheme> localThemes = new ArrayList<>();
    /**
     * Index 0 is always the all-themes entry, so positions here match the rows of the group
     * adapter.
     */
    private final List<ThemeGroupEntity> groups = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_theme);
        initView();
        loadLocalThemes();
    }

    private void initView() {
        loadingV = findViewById(R.id.loading);
        groupListV = (ListView) findViewById(R.id.group_list);
        groupAdapter = new ThemeGroupAdapter();
        groupListV.setAdapter(groupAdapter);
        listFragment = new LocalThemeListFragment();
        // Committed at once, so the fragment's list exists when the themes arrive.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.local_theme_content, listFragment)
                .commitNowAllowingStateLoss();
    }

    /**
     * Reading each plugin opens its package, so the scan runs on io and the result is delivered
     * on the main thread. A delete in the list runs it again.
     */
    public void loadLocalThemes() {
        loadingV.setVisibility(View.VISIBLE);
        subscription = Observable.fromCallable(new Callable<List<LocalTheme>>() {
            @Override
            public List<LocalTheme> call() throws Exception {
                return scanLocalThemes();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<LocalTheme>>() {
                    @Override
                    public void onCompleted() {
                        loadingV.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed scan leaves the previous lists as they were and only hides the
                        // loading view.
                        Log.e(tag, "读取本地主题失败: " + e.getMessage());
                        loadingV.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(List<LocalTheme> themes) {
                        updateUi(themes);
                    }
                });
    }

    /**
     * The built-in theme comes first: wallpaper id 0 and no plugin path, as LocalThemeAdapter and
     * LocalThemeListFragment expect. Then every plugin package in PLUGIN_DIR whose theme_info can
     * be read; files that are no package (e.g. a download still in progress) are left out.
     */
    private List<LocalTheme> scanLocalThemes() {
        List<LocalTheme> themes = new ArrayList<>();
        LocalTheme defaultTheme = new LocalTheme();
        defaultTheme.setWallpaper_id(0);
        defaultTheme.setTheme_name(getString(R.string.local_theme_default));
        defaultTheme.setTheme_brand("");
        defaultTheme.setTheme_models("");
        defaultTheme.setPlugin_path("");
        themes.add(defaultTheme);

        List<LocalTheme> downloaded = new ArrayList<>();
        // listFiles gives null when the folder is missing or unreadable; the result then holds
        // only the built-in theme.
        File[] files = new File(Constant.PLUGIN_DIR).listFiles();
        if (files != null) {
            for (File file : files) {
                String path = file.getAbsolutePath();
                // The package-name check comes first, so getThemeEntity is only tried on regular
                // files that open as a package.
                if (!file.isFile() || TextUtils.isEmpty(AppUtils.getPackageName(getApplicationContext(), path))) {
                    continue;
                }
                LocalTheme theme = ThemeConfigManager.getThemeEntity(getApplicationContext(), path);
                if (theme == null) {
                    continue;
                }
                theme.setPlugin_path(path);
                theme.setLastModified(file.lastModified());
                downloaded.add(theme);
            }
        }
        // Only the plugins are sorted, using LocalTheme's own ordering; the built-in theme stays
        // at index 0.
        Collections.sort(downloaded);
        themes.addAll(downloaded);
        return themes;
    }

    /**
     * Group 0 is "all themes"; the others are the distinct brand and model pairs in list order.
     */
    private void updateUi(List<LocalTheme> themes) {
        localThemes.clear();
        localThemes.addAll(themes);

        groups.clear();
        // The all-themes row carries an empty brand, with the label text in the model field.
        ThemeGroupEntity all = new ThemeGroupEntity();
        all.setTheme_brand("");
        all.setTheme_models(getString(R.string.local_theme_all));
        groups.add(all);
        for (LocalTheme theme : themes) {
            // Themes with both fields empty, such as the built-in one, get no group and appear
            // only under all; a theme with only a brand or only a model still gets a group.
            if (TextUtils.isEmpty(theme.getTheme_brand()) && TextUtils.isEmpty(theme.getTheme_models())) {
                continue;
            }
            // Example: themes (A, X), (A, X) and (B, Y) give the groups all, (A, X) and (B, Y);
            // findGroup makes sure each pair is added only once.
            if (findGroup(theme) < 0) {
                ThemeGroupEntity group = new ThemeGroupEntity();
                group.setTheme_brand(theme.getTheme_brand());
                group.setTheme_models(theme.getTheme_models());
                groups.add(group);
            }
        }
        // Copies are passed, so later clear calls on these fields do not change what the adapter
        // and the fragment hold.
        groupAdapter.setData(new ArrayList<>(groups));
        listFragment.notifyDataSetChanged(new ArrayList<>(localThemes));

        // Marks row 0 as chosen once the list has laid it out.
        groupListV.post(new Runnable() {
            @Override
            public void run() {
                // If the list has not laid out a row by then, nothing is selected.
                View itemView = groupListV.getChildAt(0);
                if (itemView != null) {
                    itemView.findViewById(R.id.frame_item).performClick();
                }
            }
        });
    }

    private int findGroup(LocalTheme theme) {
        // Starts at 1 so that the all-themes row is never matched.
        for (int i = 1; i < groups.size(); i++) {
            ThemeGroupEntity group = groups.get(i);
            if (TextUtils.equals(group.getTheme_brand(), theme.getTheme_brand())
                    && TextUtils.equals(group.getTheme_models(), theme.getTheme_models())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Row 0 shows a copy of every theme, the built-in one included.
        if (position == 0) {
            listFragment.notifyDataSetChanged(new ArrayList<>(localThemes));
            return;
        }
        ThemeGroupEntity group = groups.get(position);
        List<LocalTheme> themes = new ArrayList<>();
        // Both fields must match exactly, so the group (A, X) leaves out brand A themes that have
        // another model; with the example groups, row 2 yields only the (B, Y) theme.
        for (LocalTheme theme : localThemes) {
            if (TextUtils.equals(group.getTheme_brand(), theme.getTheme_brand())
                    && TextUtils.equals(group.getTheme_models(), theme.getTheme_models())) {
                themes.add(theme);
            }
        }
        // The filtered list is built fresh on each click and is not kept.
        listFragment.notifyDataSetChanged(themes);
    }

    /**
     * 切换到在线主题
     */
    public void onClickOnline(View view) {
        startActivity(new Intent(this, OnlineThemeActivity.class));
        // Closes the local screen, so the two theme screens replace each other instead of
        // stacking.
        finish();
    }

    public void onReturn(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back reopens the MainSelectActivity hub and closes this screen.
        startActivity(new Intent(this, MainSelectActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
