/*
 * Home-screen activity that, once its permissions are granted, builds the themed pages, the icon
 * cells and the app drawer, then binds to LauncherService, which drives most later updates. init
 * sets up views and listeners in a fixed order. onServiceConnected registers five callbacks and
 * runs the start-up checks: the activation button, the promotional overlay, the first-run guide,
 * reactivation, a delayed update check and simulated home presses. Top apps arrive through
 * scanTopAppCallback, which loads the theme pages and fills their tagged cells, giving each cell
 * the id from top_app_ids at the same index. The service timer is stopped on touch down and on
 * pause, and restarted on release, on resume and when the overlay is dismissed; onDream opens the
 * screen saver only while this activity is in front.
 */
package com.studio.xlauncher;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.studio.xlauncher.activity.AppSettingActivity;
import com.studio.xlauncher.adapter.GuidePagerAdapter;
import com.studio.xlauncher.base.BaseActivity;
import com.studio.xlauncher.callback.IDreamCallback;
import com.studio.xlauncher.callback.IScanAllAppCallback;
import com.studio.xlauncher.callback.IScanTopAppCallback;
import com.studio.xlauncher.callback.IThemeChangedCallback;
import com.studio.xlauncher.callback.ITopappChangedCallback;
import com.studio.xlauncher.dialog.ReactiveManager;
import com.studio.xlauncher.dialog.ServiceTermsDialog;
import com.studio.xlauncher.entity.AppInfo;
import com.studio.xlauncher.entity.ApplicationInfo;
import com.studio.xlauncher.entity.LocalTheme;
import com.studio.xlauncher.entity.RunTask;
import com.studio.xlauncher.screensave.ScreenSaveActivity;
import com.studio.xlauncher.theme.MainSelectActivity;
import com.studio.xlauncher.theme.UserActivationActivity;
import com.studio.xlauncher.update.UpdateManager;
import com.studio.xlauncher.utils.ActivationUtils;
import com.studio.xlauncher.utils.ActivityUtils;
import com.studio.xlauncher.utils.AppUtils;
import com.lwkandroid.imagepicker.utils.DateUtils;
import com.studio.xlauncher.utils.ImageUtils;
import com.studio.xlauncher.utils.LogUtils;
import com.studio.xlauncher.utils.SPUtils;
import com.studio.xlauncher.utils.ScreenUtils;
import com.studio.xlauncher.utils.SetDefaultUtils;
import com.studio.xlauncher.utils.SystemUtils;
import com.studio.xlauncher.utils.XmlUtils;
import com.studio.xlauncher.view.IndicatorView;
import com.studio.xlauncher.view.SlideDetailsLayout;
import com.studio.xlauncher.view.TopOperationLayout;
import com.studio.xlauncher.view.pageview.AllAppPagedView;
import com.studio.xlauncher.view.pageview.ThemePagedView;
import com.studio.xlauncher.wallpaper.ResourceManager;
import com.studio.xlauncher.wallpaper.ThemeConfigManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

import mutil.OnlineDialog;

/**
 * Receives scroll and page-change events from the theme pager, wired in initView, and the dismiss
 * event from the guide adapter, wired in displayGuide1.
 */
public class Launcher extends BaseActivity implements ThemePagedView.OnIndicatorScrollListener, ThemePagedView.OnPageChangedListener, GuidePagerAdapter.GuideListener {

    /**
     * Broadcast action handled by LauncherReceiver to rebuild the theme pages and icon cells once
     * activation succeeds.
     */
    public static final String ACTION_ACTIVE_SUCCESS = "com.xui.launcher.ACTION_ACTIVE_SUCCESS";
    public static final String ACTION_APP_CHANGED = "com.xui.launcher.ACTION_APP_CHANGED";
    private static final String tag = "Launcher";

    private ThemePagedView theme;
    private IndicatorView themePageIndicator;
    private IndicatorView allappPageIndicator;
    private SlideDetailsLayout slide_bottom_layout;
    private TopOperationLayout top_operation_relative_layout;
    private AllAppPagedView allApp;
    private ImageView handle_up;
    private ImageView handle_bottom;
    private View assistContent;
    /**
     * Tasks whose time window contains now and that share one priority. filterDisplayTasks fills
     * it, displayOperate and showRun read it, and a touch on the overlay clears it.
     */
    private List<RunTask> displayTasks = new ArrayList<>();
    private ViewGroup operate;
    /**
     * Set to true while the bottom panel is dragged and reset to false when the panel closes.
     */
    boolean isSlideDetailsPlaying = false;
    private ImageView mBlurredImage;
    private ServiceConnection connection;
    private ViewPager guidePager;
    private IndicatorView guidIndicator;
    private GuidePagerAdapter guidAdapter;
    private View guide;
    private View guide2;
    /**
     * Resource ids from top_app_ids. ids[i] becomes the view id of the i-th icon cell, which is
     * how topappChangedCallback finds a cell from an AppInfo index.
     */
    private int[] ids;
    /**
     * Top apps from the service, in cell order. It is null until scanTopAppCallback first stores a
     * list; setIconAndText and topappChangedCallback index into it.
     */
    private List<AppInfo> topAppInfos;
    /**
     * Running index into topAppInfos and ids while setIconAndText walks the pages; bindResource
     * resets it to 0 before each walk.
     */
    private int position = 0;
    /**
     * Wallpaper ids from wallpaper_ids. A theme whose wallpaper id appears here gets no watermark
     * (see isShield).
     */
    private List<String> themeIds;
    /**
     * True when the current theme's wallpaper id is in themeIds; createPager skips the watermark
     * while it is set.
     */
    private boolean isShield = false;
    private BroadcastReceiver launcherReceiver;
    /**
     * Main-thread handler for the delayed update check and the simulated home presses. onDestroy
     * removes every pending post on it.
     */
    private Handler handler = new Handler();
    private View floatView;
    private ImageView reverseImageV;
    private View screenInfo;
    private View continu;
    private ContentLoadingProgressBar loadingV;
    private View networkErrorV;
    private ThemeConfigManager themeConfigManager;
    /**
     * Binder proxy to LauncherService, null until onServiceConnected. Most call sites check it for
     * null and catch RemoteException.
     */
    private ILauncherService launcherService;
    private View rootV;
    private ImageView customerImgV;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Shows an online notice before the activity's own setup runs.
        OnlineDialog.show(this,"http://notice.example/s/page");
        super.onCreate(savedInstanceState);
        LogUtils.log(getContext(), tag, "主界面-onCreate");
        setContentView(R.layout.activity_main);
        // init runs here only when all three permissions are already granted. Otherwise they are
        // requested with code 1, and init waits for onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                // Any exception from init is printed and swallowed, so the activity stays open
                // with whatever steps had completed.
                init();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only storage is checked again here. init runs with location or phone state denied, and a
        // storage denial triggers another request while the user can still be asked; once they
        // chose not to be asked again, init runs as well.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            try {
                init();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Order matters. initRes creates themeConfigManager, which umeng uses. initView finds the
     * views that the receiver, checkScreen and initEvent touch. filterDisplayTasks fills
     * displayTasks, which displayOperate reads once the service connects. The loading view shown
     * here stays until the first top-app scan or theme change finishes.
     */
    public void init() {
        initRes();
        umeng();
        initView();
        registerBroadCast();
        filterDisplayTasks();
        displayLoading();
        startLauncherService();
        checkScreen();
        initEvent();
    }

    /**
     * Copies the top_app_ids resource ids into ids, one per icon cell, and loads the wallpaper id
     * list used for watermark shielding.
     */
    private void initRes() {
        themeConfigManager = ThemeConfigManager.getInstance(getApplicationContext());
        TypedArray typedArray = getResources().obtainTypedArray(R.array.top_app_ids);
        int num = typedArray.length();
        ids = new int[num];
        for (int i = 0; i < num; i++) {
            // An entry that is not a resource reference is stored as 0.
            ids[i] = typedArray.getResourceId(i, 0);
        }
        typedArray.recycle();
        themeIds = Arrays.asList(getResources().getStringArray(R.array.wallpaper_ids));
    }

    /**
     * Loads the theme config, parses its theme_info JSON into LocalTheme and broadcasts the
     * theme's brand, models, name and wallpaper id. A second broadcast then carries the screen
     * width, height, density dpi and smallest width from ScreenUtils.getWindowVary.
     */
    private void umeng() {
        //首选加载一次
        themeConfigManager.loadConfigFile();
        String info = themeConfigManager.getResourceManager().getRawStringByName("theme_info");
        Gson gson = new Gson();
        LocalTheme localTheme = gson.fromJson(info, LocalTheme.class);
        Intent umeng_theme_using = new Intent("com.studio.xlauncher.ACTION_UMENG_THEME_USING");
        umeng_theme_using.putExtra("theme_brand_using", localTheme.getTheme_brand());
        umeng_theme_using.putExtra("theme_model_using", localTheme.getTheme_models());
        umeng_theme_using.putExtra("theme_name_using", localTheme.getTheme_name());
        // The wallpaper id is sent as a String by concatenating it with an empty string.
        umeng_theme_using.putExtra("theme_id_using", localTheme.getWallpaper_id() + "");
        sendBroadcast(umeng_theme_using);

        // The array is in the order width, height, densityDpi, sw; checkScreen reads it in the
        // same order.
        int[] wAndHAndDpi = ScreenUtils.getWindowVary(this);
        Intent umeng_screen_property = new Intent("com.studio.xlauncher.ACTION_UMENG_SCREEN_PROPERTY");
        umeng_screen_property.putExtra("screen_width", wAndHAndDpi[0]);
        umeng_screen_property.putExtra("screen_height", wAndHAndDpi[1]);
        umeng_screen_property.putExtra("densityDpi", wAndHAndDpi[2]);
        umeng_screen_property.putExtra("sw", wAndHAndDpi[3]);
        sendBroadcast(umeng_screen_property);
    }

    /**
     * Runs one update check 90 seconds (90 * 1000 ms) after the service connects, passing the
     * bound service to UpdateManager. onDestroy removes the post if the activity ends first.
     */
    private void checkUpdateDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new UpdateManager(getApplicationContext(), getSupportFragmentManager(), launcherService).checkUpdate();
            }
        }, 90 * 1000);
    }

    /**
     * Asks ActivationUtils whether reactivation is needed. It passes the service's active key, or
     * an empty key when the service is missing or the call fails. A non-empty result starts the
     * reactivation flow. On success the guides are hidden, the activation button is refreshed, and
     * the pages and cells are rebuilt so the watermark is decided again.
     */
    private void checkReactive() {
        String activeKey = "";
        if (launcherService != null) {
            try {
                activeKey = launcherService.getActiveKey();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        String isNeedReactiveInfo = ActivationUtils.isNeedReactive(getApplicationContext(), activeKey, Constant.ACTIVE_FILE_PATH, launcherService);
        if (!TextUtils.isEmpty(isNeedReactiveInfo)) {
            ReactiveManager reactiveManager = ReactiveManager.getInstance(this, launcherService, new ReactiveManager.OnReactiveListener() {
                @Override
                public void onReactiveSuccess() {
                    dismissGuide();
                    displayFloatView();
                    rebindTheme();
                    bindResource();
                }
            });
            reactiveManager.toReactiveFirst();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.log(getContext(), tag, "主界面-onResume");
        displayFloatView();
        // launcherService is checked first, so operate, which initView sets, is only read once
        // init has run. The timer restarts only while the promotional overlay is hidden.
        if (launcherService != null && operate.getVisibility() == View.GONE) {
            try {
                launcherService.startTimer();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (launcherService != null) {
            try {
                launcherService.stopTimer();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        // Receiver and connection are made by init, which may not have run yet.
        if (launcherReceiver != null) {
            unregisterReceiver(launcherReceiver);
        }
        try {
            if (launcherService != null) {
                launcherService.unregisterDreamCallback(dreamCallback);
                launcherService.unregisterScanTopAppCallback(scanTopAppCallback);
                launcherService.unregisterScanAllAppCallback(scanAllAppCallback);
                launcherService.unregisterTopappChangedCallback(topappChangedCallback);
                launcherService.unregisterThemeChangedCallback(themeChangedCallback);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (connection != null) {
            unbindService(connection);
        }
    }

    /**
     * Unless the user chose never to see it again, this checks the screen size against
     * support_screen_pixs. For an unsupported size it shows the screen info panel with the contact
     * image.
     */
    private void checkScreen() {
        final SPUtils spUtils = new SPUtils(getContext(), "xlancher_cache");
        // The flag lives in the xlancher_cache preferences and is written by the continue button
        // below.
        if (!spUtils.getBoolean("undisplay_forever", false)) {
            networkErrorV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadCustomerImage();
                }
            });
            final CheckBox undisplayForever = (CheckBox) screenInfo.findViewById(R.id.enable_display);
            continu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isChecked = undisplayForever.isChecked();
                    // Saves the checkbox state; a ticked box skips this whole check on later
                    // starts.
                    spUtils.putBoolean("undisplay_forever", isChecked);
                    screenInfo.setVisibility(View.GONE);
                }
            });

            //支持的分辨率
            List<String> supportPix = Arrays.asList(getResources().getStringArray(R.array.support_screen_pixs));
            int[] wAndHAndDpi = ScreenUtils.getWindowVary(this);
            int widthPixels = wAndHAndDpi[0];
            int heightPixels = wAndHAndDpi[1];
            int densityDpi = wAndHAndDpi[2];
            int sw = wAndHAndDpi[3];
            // Sizes are matched in the form width*height: a 1024x600 window is looked up as
            // "1024*600". The text shown to the user uses x instead.
            if (supportPix.contains("" + widthPixels + "*" + heightPixels)) {
                screenInfo.setVisibility(View.GONE);
            } else {
                //显示不支持提示
                TextView pxInfoTv = (TextView) screenInfo.findViewById(R.id.px_info);
                pxInfoTv.setText("" + widthPixels + "x" + heightPixels + "  dpi:" + densityDpi + "  sw:" + sw);
                screenInfo.setVisibility(View.VISIBLE);
                // Only unsupported sizes load the remote contact image.
                loadCustomerImage();
            }
        }
    }

    /**
     * Loads the contact image with Glide and shows the spinner until the image arrives or the load
     * fails. On failure the error view appears; clicking it, as set up in checkScreen, calls this
     * method again.
     */
    private void loadCustomerImage() {
        loadingV.show();
        networkErrorV.setVisibility(View.GONE);
        // Scoping the request to screenInfo ties it to the lifecycle of that view's host.
        Glide.with(screenInfo).load("http://cdn.example/img/contact_qrcode.png").listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                loadingV.hide();
                networkErrorV.setVisibility(View.VISIBLE);
                // Returning false lets Glide go on with its default handling of the target.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                loadingV.hide();
                networkErrorV.setVisibility(View.GONE);
                return false;
            }
        }).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).centerCrop())
                .into(customerImgV);
    }

    /**
     * Keeps the tasks from XmlUtils.getTasks whose time window contains now, limited to one
     * priority level. Tasks are first sorted by RunTask's own ordering. The first in-window task
     * sets the priority, and later in-window tasks with the same priority are added. Tasks with a
     * zero begin or end time are skipped.
     */
    private void filterDisplayTasks() {
        List<RunTask> mTasks = XmlUtils.getTasks();
        Collections.sort(mTasks);
        displayTasks.clear();
        for (int i = 0, size = mTasks.size(); i < size; i++) {
            RunTask task = mTasks.get(i);
            long current_date = System.currentTimeMillis();
            Date now = new Date(current_date);
            // The year here, and the begin and end fields below, are formatted in the default time
            // zone.
            int nowYear = Integer.valueOf(new SimpleDateFormat("yyyy").format(now));

            if (task.getBegin() == 0) continue;
            Date begin_date = new Date(task.getBegin());
            int beginYear = Integer.valueOf(new SimpleDateFormat("yyyy").format(begin_date));
            int beginMoth = Integer.valueOf(new SimpleDateFormat("MM").format(begin_date));
            int beginDay = Integer.valueOf(new SimpleDateFormat("dd").format(begin_date));
            int beginHour = Integer.valueOf(new SimpleDateFormat("HH").format(begin_date));
            int beginMinute = Integer.valueOf(new SimpleDateFormat("mm").format(begin_date));

            if (task.getEnd() == 0) continue;
            Date end_date = new Date(task.getEnd());
            int endYear = Integer.valueOf(new SimpleDateFormat("yyyy").format(end_date));
            int endMoth = Integer.valueOf(new SimpleDateFormat("MM").format(end_date));
            int endDay = Integer.valueOf(new SimpleDateFormat("dd").format(end_date));
            int endHour = Integer.valueOf(new SimpleDateFormat("HH").format(end_date));
            int endMinute = Integer.valueOf(new SimpleDateFormat("mm").format(end_date));

            boolean isDate = false;
            // Type 0 is a one-off window with strict bounds: the current time must be after begin
            // and before end. A loop type other than 0, 1 or 2 leaves isDate false.
            if (task.getTime_loop_type() == 0) {
                //无循环
                if (current_date < task.getEnd() && current_date > task.getBegin()) {
                    isDate = true;
                } else {
                    isDate = false;
                }

            } else if (task.getTime_loop_type() == 1) {
                //按年循环
                if (nowYear <= endYear) {
                    // Type 1 repeats yearly, but only up to the end year. The begin and end month,
                    // day, hour and minute are moved into the current year and parsed back with
                    // the yyyy-MM-dd HH:mm pattern.
                    if (beginYear == endYear) {
                        long beginTime = DateUtils.parseTime("yyyy-MM-dd HH:mm", nowYear + "-" + beginMoth + "-" + beginDay + " " + beginHour + ":" + beginMinute);
                        long endTime = DateUtils.parseTime("yyyy-MM-dd HH:mm", nowYear + "-" + endMoth + "-" + endDay + " " + endHour + ":" + endMinute);
                        if (current_date >= beginTime && current_date <= endTime) {
                            isDate = true;
                        } else {
                            isDate = false;
                        }
                    } else {
                        // The begin and end years differ, so the window wraps the year end. It
                        // matches from the start of the current year to the end point, or from the
                        // begin point to the last minute of the year. For a window that starts
                        // late in one year and ends early in the next, a time early in the year
                        // passes the first check and a time late in the year passes the second.
                        long beginTime = DateUtils.parseTime("yyyy-MM-dd HH:mm", nowYear + "-" + 1 + "-" + 1 + " " + "00:00");
                        long endTime = DateUtils.parseTime("yyyy-MM-dd HH:mm", nowYear + "-" + endMoth + "-" + endDay + " " + endHour + ":" + endMinute);
                        if (current_date >= beginTime && current_date <= endTime) {
                            isDate = true;
                        } else {
                            isDate = false;
                        }
                        // The second check can only turn isDate on, so a match in the first range
                        // is kept.
                        beginTime = DateUtils.parseTime("yyyy-MM-dd HH:mm", nowYear + "-" + beginMoth + "-" + beginDay + " " + beginHour + ":" + beginMinute);
                        endTime = DateUtils.parseTime("yyyy-MM-dd HH:mm", nowYear + "-" + 12 + "-" + 31 + " " + 23 + ":" + 59);
                        if (current_date >= beginTime && current_date <= endTime) {
                            isDate = true;
                        }
                    }

                } else {
                    isDate = false;
                }
            } else if (task.getTime_loop_type() == 2) {
                // Type 2 uses the same yearly projection but applies from the begin year onward,
                // with no end-year limit. Before the begin year isDate stays false.
                if (nowYear >= beginYear) {
                    if (beginYear == endYear) {
                        long beginTime = DateUtils.parseTime("yyyy-MM-dd HH:mm", nowYear + "-" + beginMoth + "-" + beginDay + " " + beginHour + ":" + beginMinute);
                        long endTime = DateUtils.parseTime("yyyy-MM-dd HH:mm", nowYear + "-" + endMoth + "-" + endDay + " " + endHour + ":" + endMinute);
                        if (current_date >= beginTime && current_date <= endTime) {
                            isDate = true;
                        } else {
                            isDate = false;
                        }
                    } else {
                        long beginTime = DateUtils.parseTime("yyyy-MM-dd HH:mm", nowYear + "-" + 1 + "-" + 1 + " " + "00:00");
                        long endTime = DateUtils.parseTime("yyyy-MM-dd HH:mm", nowYear + "-" + endMoth + "-" + endDay + " " + endHour + ":" + endMinute);
                        if (current_date >= beginTime && current_date <= endTime) {
                            isDate = true;
                        } else {
                            isDate = false;
                        }
                        beginTime = DateUtils.parseTime("yyyy-MM-dd HH:mm", nowYear + "-" + beginMoth + "-" + beginDay + " " + beginHour + ":" + beginMinute);
                        endTime = DateUtils.parseTime("yyyy-MM-dd HH:mm", nowYear + "-" + 12 + "-" + 31 + " " + 23 + ":" + 59);
                        if (current_date >= beginTime && current_date <= endTime) {
                            isDate = true;
                        }
                    }
                }
            }
            if (!isDate) continue;

            // Because the list is sorted, the first kept task fixes the priority for the rest of
            // the list.
            if (displayTasks.size() == 0) {
                displayTasks.add(task);
            } else if (displayTasks.get(0).getPriority() == task.getPriority()) {
                displayTasks.add(task);
            } else {
                // This returns rather than continues, so no later task is examined once an
                // in-window task with a different priority is met.
                return;
            }
        }
    }

    /**
     * With matching tasks, this shows a random one in the operate overlay and holds the timer
     * until the overlay is touched. With none, it hides the overlay and starts the timer at once.
     */
    private void displayOperate() {
        if (displayTasks.size() > 0) {
            showRun();
            // Any touch on the overlay hides and empties it, clears the task list, marks first
            // start as done in the service and starts the timer. Returning true consumes the
            // event.
            operate.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    operate.setVisibility(View.GONE);
                    operate.removeAllViews();
                    displayTasks.clear();
                    if (launcherService != null) {
                        try {
                            launcherService.setFirstStart(false);
                            launcherService.startTimer();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                }
            });

            operate.setVisibility(View.VISIBLE);
        } else {
            operate.setVisibility(View.GONE);
            if (launcherService != null) {
                try {
                    launcherService.startTimer();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Picks one task uniformly at random. displayOperate calls this only when the list is
     * non-empty, which nextInt requires.
     */
    private void showRun() {
        Random random = new Random();
        int randomInt = random.nextInt(displayTasks.size());
        RunTask task = displayTasks.get(randomInt);
        displayRun(task);
    }

    /**
     * Only show types 1 and 2 have layouts; any other type adds no content to the overlay.
     */
    private void displayRun(RunTask task) {
        switch (task.getShow().getType()) {
            case 1:
                displayType1(task);
                break;
            case 2:
                displayType2(task);
                break;
        }
    }

    /**
     * Shows the file at the first image path, if that file exists, and one text picked at random
     * from the list.
     */
    private void displayType1(RunTask task) {
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.operator_type_1, null);
        operate.removeAllViews();
        operate.addView(view);

        ImageView imageView = (ImageView) view.findViewById(R.id.layout_1_img);
        List<String> imgs = task.getShow().getImgs();
        if (imgs != null && imgs.size() > 0) {
            // Image paths are local files; a missing file leaves the layout's own image in place.
            File file = new File(imgs.get(0));
            if (file.exists()) {
                Uri uri = Uri.fromFile(file);
                imageView.setImageURI(uri);
            }
        }
        TextView textView = (TextView) view.findViewById(R.id.layout_1_text);
        List<String> texts = task.getShow().getTexts();
        if (texts != null) {
            int size = texts.size();
            if (size > 0) {
                textView.setText(texts.get(new Random().nextInt(size)));
            }
        }
    }

    /**
     * Shows an image picked at random from the list, if its file exists, together with the first
     * two texts.
     */
    private void displayType2(RunTask task) {
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.operator_type_2, null);
        operate.removeAllViews();
        operate.addView(view);
        ImageView imageView = (ImageView) view.findViewById(R.id.layout_2_img);
        List<String> imgs = task.getShow().getImgs();
        if (imgs != null && imgs.size() > 0) {
            Random random = new Random();
            int randomInt = random.nextInt(imgs.size());
            File file = new File(imgs.get(randomInt));
            if (file.exists()) {
                Uri uri = Uri.fromFile(file);
                imageView.setImageURI(uri);
            }
        }

        List<String> texts = task.getShow().getTexts();
        // Needs at least two texts; the first and the second are shown.
        if (texts != null && texts.size() >= 2) {
            String text_1 = texts.get(0);
            if (!TextUtils.isEmpty(text_1)) {
                TextView textView = (TextView) view.findViewById(R.id.layout_2_text_1);
                textView.setText(text_1);
            }
            String text_2 = texts.get(1);
            if (!TextUtils.isEmpty(text_2)) {
                TextView textView2 = (TextView) view.findViewById(R.id.layout_2_text_2);
                textView2.setText(text_2);
            }
        }
    }

    /**
     * Hides the activation button when ActivationUtils reports the device active and shows it
     * otherwise. Nothing changes until the service is bound, because the active key comes from it.
     * If fetching the key fails, the check still runs with an empty key.
     */
    private void displayFloatView() {
        boolean isActive = false;
        String activeKey = "";
        if (launcherService != null) {
            try {
                activeKey = launcherService.getActiveKey();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            isActive = ActivationUtils.checkActive(getContext(), activeKey, Constant.ACTIVE_FILE_PATH, launcherService);
            LogUtils.log(getContext(), tag, "激活按钮isactive=" + isActive);
            if (floatView != null) {
                if (isActive) {
                    floatView.setVisibility(View.GONE);
                } else {
                    floatView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Chooses the swipeable guide when both memory figures from SystemUtils exceed 32, and the
     * static guide otherwise. The same test decides the number of theme pages in initView,
     * bindTheme and updateBlur.
     */
    private void displayGuide() {
        if (SystemUtils.getAllocateMemory(getApplicationContext()) > 32 && SystemUtils.getMaxAllocateMemory() > 32) {
            displayGuide1();
        } else {
            displayGuide2();
        }

    }

    private void displayGuide1() {
        // Defaults to first start, so without the service the guide shows unless ActivationUtils
        // already reports the device active.
        boolean isFirstStart = true;
        String activeKey = "";
        if (launcherService != null) {
            try {
                isFirstStart = launcherService.isFirstStart();
                activeKey = launcherService.getActiveKey();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        boolean isActive = ActivationUtils.checkActive(getContext(), activeKey, Constant.ACTIVE_FILE_PATH, launcherService);
        // The guide shows only on the first start of a device that is not activated.
        if (isFirstStart && !isActive) {
            guide.setVisibility(View.VISIBLE);
            guidePager = (ViewPager) findViewById(R.id.guidPager);
            guidIndicator = (IndicatorView) findViewById(R.id.guid_indicator);
            guidAdapter = new GuidePagerAdapter(this);
            guidAdapter.setListener(this);
            guidePager.setAdapter(guidAdapter);
            guidePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Maps the page to the range 0..1 for the indicator. For example, page 2 of 4
                    // gives 2 / 3 ≈ 0.67.
                    float rate = (position * 1.0f) / ((guidAdapter.getCount() - 1));
                    guidIndicator.setPosition(rate);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } else {
            guide.setVisibility(View.GONE);
        }
    }

    /**
     * Static version of the first-run guide, with the same first-start and activation test as
     * displayGuide1.
     */
    private void displayGuide2() {
        boolean isFirstStart = true;
        String activeKey = "";
        if (launcherService != null) {
            try {
                isFirstStart = launcherService.isFirstStart();
                activeKey = launcherService.getActiveKey();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        boolean isActive = ActivationUtils.checkActive(getContext(), activeKey, Constant.ACTIVE_FILE_PATH, launcherService);
        if (isFirstStart && !isActive) {
            guide2.setVisibility(View.VISIBLE);
            View toset = guide2.findViewById(R.id.btn_to_set);
            toset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the first-start flag, takes the guide out of the view hierarchy and
                    // opens theme selection.
                    changeFirstFlag();
                    guide2.setVisibility(View.GONE);
                    ((ViewGroup) guide2.getParent()).removeView(guide2);
                    Intent intent = new Intent(Launcher.this, MainSelectActivity.class);
                    startActivity(intent);
                }
            });
            TextView textView = (TextView) guide2.findViewById(R.id.service_terms_btn);
            SpannableString spannableString = new SpannableString(getString(R.string.service_terms_btn));
            ForegroundColorSpan fbs = new ForegroundColorSpan(Color.parseColor("#536ca4"));
            // The first ten characters get the darker colour and the rest get the lighter one.
            // setSpan throws if the string is shorter than ten characters.
            spannableString.setSpan(fbs, 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan fbs2 = new ForegroundColorSpan(Color.parseColor("#8db0ff"));
            spannableString.setSpan(fbs2, 10, spannableString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            textView.setText(spannableString);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the terms line opens the service terms dialog.
                    ServiceTermsDialog serviceTermsDialog = new ServiceTermsDialog(Launcher.this);
                    serviceTermsDialog.show();
                }
            });
        } else {
            guide2.setVisibility(View.GONE);
        }
    }

    /**
     * Hides both guides; called after reactivation succeeds.
     */
    private void dismissGuide() {
        guide.setVisibility(View.GONE);
        guide2.setVisibility(View.GONE);
    }

    @Override
    public void onGuideDismiss() {
        Intent intent = new Intent(this, MainSelectActivity.class);
        startActivity(intent);
        changeFirstFlag();
        guide.setVisibility(View.GONE);
        ((ViewGroup) guide.getParent()).removeView(guide);
        guidePager = null;
        guidAdapter = null;
        guidIndicator = null;
    }

    /**
     * Tells the service the first-run guide has been handled, so a later displayGuide call finds
     * isFirstStart false.
     */
    private void changeFirstFlag() {
        if (launcherService != null) {
            try {
                launcherService.setFirstStart(false);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the service so it keeps running on its own, then binds to it. Everything that needs
     * the service runs in onServiceConnected.
     */
    private void startLauncherService() {
        connection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The drawer gets the proxy before the all-app callback is registered, so it has
                // it by the time loadApp runs.
                launcherService = ILauncherService.Stub.asInterface(service);
                allApp.setLauncherService(launcherService);
                try {
                    // Callbacks are registered before the start-up checks. An exception in any
                    // step, remote or not, skips all the steps after it.
                    launcherService.registerDreamCallback(dreamCallback);
                    launcherService.registerScanTopAppCallback(scanTopAppCallback);
                    launcherService.registerScanAllAppCallback(scanAllAppCallback);
                    launcherService.registerTopappChangedCallback(topappChangedCallback);
                    launcherService.registerThemeChangedCallback(themeChangedCallback);
                    displayFloatView();
                    checkDefaultLauncher();
                    displayOperate();
                    displayGuide();
                    checkReactive();
                    checkUpdateDelayed();

                    mockClickHome1();
                    mockClickHome2();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Intent intent = new Intent(this, LauncherService.class);
        startService(intent);
        bindService(intent, connection, BIND_AUTO_CREATE);
    }

    /**
     * 第一次模拟点击home
     */
    private void mockClickHome1() {
        // The service returns an index into Constant.TIME_CHOICES. Index 0 disables the press; any
        // other index i delays it by TIME_CHOICES[i] seconds.
        int enableMockClickHome1 = 0;
        if (launcherService != null) {
            try {
                enableMockClickHome1 = launcherService.getMockClickHome1();
                LogUtils.i(tag, "delay time 1=" + Constant.TIME_CHOICES[enableMockClickHome1]);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // The press is scheduled only while this app is the default home.
        if (enableMockClickHome1 != 0 && SetDefaultUtils.isDefaultHome(getContext())) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppUtils.mockClickHome(getContext());
                }
            }, Constant.TIME_CHOICES[enableMockClickHome1] * 1000);
        }
    }

    /**
     * 第二次模拟点击home
     */
    private void mockClickHome2() {
        // When enabled and this app is the default home, this opens the other launcher after 5 s
        // and simulates a home press 3 s later, 8 s after the service connects.
        boolean enableMockClickHome2 = false;
        if (launcherService != null) {
            try {
                enableMockClickHome2 = launcherService.getEnableMockClickHome2();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        if (enableMockClickHome2 && SetDefaultUtils.isDefaultHome(getContext())) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppUtils.startOriginLauncher(getContext());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.mockClickHome(getContext());
                        }
                    }, 3 * 1000);
                }
            }, 5 * 1000);
        }
    }

    /**
     * Calls SetDefaultUtils.clearDefault only when this app is not the default home, the service
     * reports both float ball and auto start disabled, and the SDK level is 23 or lower. Without
     * the service nothing is checked.
     */
    private void checkDefaultLauncher() {
        if (launcherService != null) {
            boolean enableFloatBall = false;
            boolean enableAutoStart = false;
            try {
                enableFloatBall = launcherService.getEnableFloatBall();
                enableAutoStart = launcherService.getEnableAutoStart();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (!SetDefaultUtils.isDefaultHome(getApplicationContext()) && !enableFloatBall && !enableAutoStart && Build.VERSION.SDK_INT <= 23) {
                SetDefaultUtils.clearDefault(getApplicationContext());
            }
        }
    }

    /**
     * Asks the drawer to load its apps; runs on the main thread after the service reports its full
     * app scan.
     */
    private void loadApp() {
        allApp.loadApps();
    }

    /**
     * Finds every view the later steps use. It must run before checkScreen, initEvent and the
     * service callbacks, all of which read these fields.
     */
    private void initView() {
        top_operation_relative_layout = (TopOperationLayout) findViewById(R.id.top_operation_relative_layout);
        themePageIndicator = (IndicatorView) findViewById(R.id.indicator);
        if (SystemUtils.getAllocateMemory(getApplicationContext()) > 32 && SystemUtils.getMaxAllocateMemory() > 32) {
            // The indicator's page count matches the pages bindTheme adds: three when both memory
            // figures exceed 32, two otherwise.
            themePageIndicator.setPages(3);
        } else {
            themePageIndicator.setPages(2);
        }
        allappPageIndicator = (IndicatorView) findViewById(R.id.all_app_indicator);
        theme = (ThemePagedView) findViewById(R.id.pane_content);
        ViewGroup.LayoutParams leyoutParams = theme.getLayoutParams();
        // The pager is stretched to the real screen height only when its parent is a FrameLayout.
        if (leyoutParams instanceof FrameLayout.LayoutParams) {
            leyoutParams.height = ScreenUtils.getScreenRealHeight(this);
            theme.requestLayout();
        }
        theme.setOnIndicatorScrollListener(this);
        theme.setOnPageChangedListener(this);
        slide_bottom_layout = (SlideDetailsLayout) findViewById(R.id.slide_bottom_layout);
        allApp = (AllAppPagedView) findViewById(R.id.all_app);
        allApp.setAppOperationTopbar(top_operation_relative_layout);
        allApp.setIndicator(allappPageIndicator);
        handle_up = (ImageView) findViewById(R.id.handle_up);
        handle_bottom = (ImageView) findViewById(R.id.handle_bottom);
        assistContent = findViewById(R.id.assistant);
        mBlurredImage = (ImageView) findViewById(R.id.blurred_image);
        guide = findViewById(R.id.guid_layout);
        guide2 = findViewById(R.id.guid_layout_2);
        operate = (ViewGroup) findViewById(R.id.operate);
        screenInfo = findViewById(R.id.screen_info);
        floatView = findViewById(R.id.float_active_btn);
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Launcher.this, UserActivationActivity.class);
                startActivity(intent);
            }
        });
        reverseImageV = (ImageView) findViewById(R.id.reverseImage);
        continu = screenInfo.findViewById(R.id.continue_use);
        loadingV = (ContentLoadingProgressBar) screenInfo.findViewById(R.id.loading);
        // Tints the spinner's indeterminate drawable light blue.
        loadingV.getIndeterminateDrawable().setColorFilter(getResources().getColor(android.R.color.holo_blue_light), PorterDuff.Mode.MULTIPLY);
        networkErrorV = screenInfo.findViewById(R.id.network_error);
        customerImgV = (ImageView) screenInfo.findViewById(R.id.customer_img);
    }

    /**
     * Reloads the theme config, then the blur backgrounds, then the pages. The config must load
     * first, because the other two read drawables and layouts through its ResourceManager.
     */
    private void loadTheme() {
        //主题相关的资源的加载
        themeConfigManager.loadConfigFile();
        //背景的初始化
        initBlurBg();
        //主题的绑定
        bindTheme();
    }

    /**
     * Rebuilds the pages without reloading the config or the backgrounds, for when only the
     * activation state has changed.
     */
    private void rebindTheme() {
        //主题的绑定
        bindTheme();
    }

    /**
     * parseAndCheckThemeId runs first because createPager reads isShield. The old pages are
     * removed, two or three new ones are added, and the theme config is applied to the rebuilt
     * pager. The new cells are empty until bindResource runs, which is why each caller follows
     * with it.
     */
    private void bindTheme() {
        parseAndCheckThemeId();
        theme.removeAllViews();
        theme.addView(createPager(0));
        theme.addView(createPager(1));
        if (SystemUtils.getAllocateMemory(getApplicationContext()) > 32 && SystemUtils.getMaxAllocateMemory() > 32) {
            theme.addView(createPager(2));
        }
        themeConfigManager.apply(getApplicationContext(), theme);
    }

    /**
     * Reads the wallpaper id from theme_info and sets isShield when that id, compared as a string,
     * is in the wallpaper_ids list.
     */
    private void parseAndCheckThemeId() {
        String info = themeConfigManager.getResourceManager().getRawStringByName("theme_info");
        Gson gson = new Gson();
        LocalTheme localTheme = gson.fromJson(info, LocalTheme.class);
        int wallpaper_id = localTheme.getWallpaper_id();
        if (themeIds.contains("" + wallpaper_id)) {
            isShield = true;
        } else {
            isShield = false;
        }
    }

    /**
     * Fills the icon cells of every page in order. position is reset so the first tagged cell gets
     * topAppInfos[0] and ids[0].
     */
    private void bindResource() {
        position = 0;
        for (int i = 0; i < theme.getChildCount(); i++) {
            View page = theme.getChildAt(i);
            setIconAndText(page);
        }
    }

    /**
     * Walks the view tree depth first. Each FrameLayout tagged frame_icon_layout takes the next
     * AppInfo. A click starts the app; a long click stops the timer and opens AppSettingActivity,
     * unless the app is marked as not editable. The cell then gets ids[position] and is rescaled,
     * and its content is rebuilt.
     */
    private void setIconAndText(View page) {
        if (page instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) page;
            int childCount = vg.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View cell = vg.getChildAt(i);
                if (cell instanceof FrameLayout) {
                    if (cell.getTag() != null && cell.getTag().toString().equals("frame_icon_layout")) {
                        // When the apps run out, this level stops. Any further tagged cell stops
                        // its own level too, so extra cells keep their layout content.
                        if (topAppInfos.size() <= position)
                            return;
                        final AppInfo appInfo = topAppInfos.get(position);
                        cell.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (appInfo != null && !TextUtils.isEmpty(appInfo.getPackageName())) {
                                    String packageName = appInfo.getPackageName();
                                    AppUtils.startApp(getApplicationContext(), packageName, appInfo.getClassName());
                                }
                            }
                        });
                        cell.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                if (launcherService != null) {
                                    try {
                                        launcherService.stopTimer();
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (appInfo != null && !appInfo.getIsCanEdit()) {
                                    Toast.makeText(getApplicationContext(), "此应用不能编辑", Toast.LENGTH_LONG).show();
                                } else {
                                    if (appInfo != null) {
                                        Intent intent = new Intent(Launcher.this, AppSettingActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putParcelable("appinfo", appInfo);
                                        intent.putExtra("bundle", bundle);
                                        startActivity(intent);
                                    }
                                }
                                return true;
                            }
                        });
                        // ids[position] lets topappChangedCallback find this cell by index later.
                        // ids needs at least as many entries as there are filled cells, or the
                        // lookup throws.
                        cell.setId(ids[position]);
                        updateLayoutParams(cell);
                        rebuildCellChild(cell, appInfo);
                        position++;
                    }
                }
                // Recurses into every child, tagged or not, so cells nested at any depth are
                // reached.
                setIconAndText(cell);
            }
        }
    }

    /**
     * Rescales the cell's margins and size from a 1024x600 design to the rect from
     * ScreenUtils.getDrawingRect. X values scale by width / 1024 and y values by height / 600,
     * then round. For a 1280x720 rect, a left margin of 100 becomes round(100 * 1280 / 1024) =
     * 125, and a top margin of 60 becomes round(60 * 720 / 600) = 72.
     */
    private void updateLayoutParams(View cell) {
        //重构图标，我们要跟进屏幕分辨率来改变图标的尺寸。
        ViewGroup.LayoutParams layoutParams = cell.getLayoutParams();
        int[] lengths = ScreenUtils.getDrawingRect(this);
        int leftMargin, topMargin, w, h;
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutParams;
            leftMargin = Math.round((lp.leftMargin * lengths[0] * 1.0f) / 1024);
            topMargin = Math.round((lp.topMargin * lengths[1] * 1.0f) / 600);
            w = Math.round((lp.width * lengths[0] * 1.0f) / 1024);
            h = Math.round((lp.height * lengths[1] * 1.0f) / 600);

            // A fresh params object replaces the old one, so any rules the old RelativeLayout
            // params carried are dropped.
            RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lps.width = w;
            lps.height = h;
            lps.leftMargin = leftMargin;
            lps.topMargin = topMargin;
            cell.setLayoutParams(lps);
        } else if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layoutParams;
            leftMargin = Math.round((lp.leftMargin * lengths[0] * 1.0f) / 1024);
            topMargin = Math.round((lp.topMargin * lengths[1] * 1.0f) / 600);
            w = Math.round((lp.width * lengths[0] * 1.0f) / 1024);
            h = Math.round((lp.height * lengths[1] * 1.0f) / 600);

            LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lps.width = w;
            lps.height = h;
            lps.leftMargin = leftMargin;
            lps.topMargin = topMargin;
            // Cells in a LinearLayout also get weight 1 and centre gravity. Params of any other
            // type leave the cell unchanged.
            lps.weight = 1;
            lps.gravity = Gravity.CENTER;
            cell.setLayoutParams(lps);
        } else if (layoutParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layoutParams;
            leftMargin = Math.round((lp.leftMargin * lengths[0] * 1.0f) / 1024);
            topMargin = Math.round((lp.topMargin * lengths[1] * 1.0f) / 600);
            w = Math.round((lp.width * lengths[0] * 1.0f) / 1024);
            h = Math.round((lp.height * lengths[1] * 1.0f) / 600);

            FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lps.width = w;
            lps.height = h;
            lps.leftMargin = leftMargin;
            lps.topMargin = topMargin;
            cell.setLayoutParams(lps);
        }
    }

    /**
     * Replaces the cell's child at index 1 with a vertical stack of a 72dp icon and a one-line
     * white label; child 0 is kept. The icon is looked up by name among this package's drawables,
     * so an unknown name gives id 0 and no image.
     */
    private void rebuildCellChild(View cell, AppInfo appInfo) {
        //重构一下子节点
        FrameLayout cellF = (FrameLayout) cell;
        View oldChild = cellF.getChildAt(1);
        if (oldChild != null) {
            cellF.removeView(oldChild);
        }
        LinearLayout linearLayout = new LinearLayout(getApplicationContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        int dp_72 = getResources().getDimensionPixelSize(R.dimen.dp_72);
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(dp_72, dp_72);
        ImageView imageView = new ImageView(getApplicationContext());
        imageView.setLayoutParams(ll);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        String iconName = appInfo.getIconName();
        imageView.setImageResource(getResources().getIdentifier(iconName, "drawable", getPackageName()));
        linearLayout.addView(imageView);

        LinearLayout.LayoutParams ll2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView textView = new TextView(getApplicationContext());
        textView.setLayoutParams(ll2);
        // TextView applies its filters in setText as well, so the label is cut to 4 characters.
        textView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        int textSize = getResources().getDimensionPixelSize(R.dimen.sp_18);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setText(appInfo.getDisplayName());
        textView.setLines(1);
        textView.setTextColor(Color.parseColor("#ffffff"));
        int dp_4 = getResources().getDimensionPixelSize(R.dimen.dp_4);
        textView.setPadding(0, dp_4, 0, 0);
        linearLayout.addView(textView);

        cellF.addView(linearLayout);
    }

    /**
     * Inflates fragment_pager1, 2 or 3 from the theme's ResourceManager for index 0, 1 or 2. A
     * watermark is added only when the service is bound, the device is not active and the theme is
     * not shielded. It is sized to theme_width x theme_height and inserted at child index 1, above
     * child 0 and below the rest.
     */
    private View createPager(int index) {
        ResourceManager rm = themeConfigManager.getResourceManager();
        XmlResourceParser xmlResourceParser = null;
        switch (index) {
            case 0:
                xmlResourceParser = rm.getLayoutByName("fragment_pager1");
                break;
            case 1:
                xmlResourceParser = rm.getLayoutByName("fragment_pager2");
                break;
            case 2:
                xmlResourceParser = rm.getLayoutByName("fragment_pager3");
                break;
        }
        View view = LayoutInflater.from(getApplicationContext()).inflate(xmlResourceParser, null);
        if (launcherService != null) {
            try {
                String activeKey = launcherService.getActiveKey();
                boolean isActive = ActivationUtils.checkActive(getContext(), activeKey, Constant.ACTIVE_FILE_PATH, launcherService);
                LogUtils.log(getContext(), tag, "组装theme pager isActive=" + isActive);
                if (!isActive && !isShield) {//没有激活
                    ImageView imageView = new ImageView(getContext());
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    imageView.setLayoutParams(layoutParams);
                    int width = getResources().getDimensionPixelSize(R.dimen.theme_width);
                    int height = getResources().getDimensionPixelSize(R.dimen.theme_height);
                    Glide.with(this).load(R.drawable.water_mark)
                            .apply(new RequestOptions().override(width, height)).into(imageView);
                    ((ViewGroup) view).addView(imageView, 1);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return view;
    }

    private void initEvent() {
        // Below SDK 21, pulling the panel down clears fullscreen. Opening the panel sets
        // fullscreen again on every version.
        if (Build.VERSION.SDK_INT < 21) {
            slide_bottom_layout.setmOnPullDownListener(new SlideDetailsLayout.OnPullDownListener() {
                @Override
                public void onPullDown() {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            });
        }

        // Opening the panel stops the timer; closing it restarts the timer and flips the handle
        // arrow back.
        slide_bottom_layout.setOnSlideDetailsListener(new SlideDetailsLayout.OnSlideDetailsListener() {
            @Override
            public void onStatusChanged(SlideDetailsLayout.Status status) {
                switch (status) {
                    case OPEN:
                        if (launcherService != null) {
                            try {
                                launcherService.stopTimer();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        handle_bottom.setImageResource(R.drawable.arrow_bottom);
                        break;
                    case CLOSE:
                        if (launcherService != null) {
                            try {
                                launcherService.startTimer();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        handle_bottom.setImageResource(R.drawable.arrow_top);
                        isSlideDetailsPlaying = false;
                        break;
                }
            }
        });
        slide_bottom_layout.setOnSlideDetailsScrollListener(new SlideDetailsLayout.OnSlideDetailsScrollListener() {

            @Override
            public void onScrollStart(float diff) {
                // Moves the blurred image up by the parent's height less the drag distance so it
                // follows the panel edge. For example, a parent of 600 and a drag of 200 give
                // -400.
                mBlurredImage.setTranslationY(-1 * (((View) slide_bottom_layout.getParent()).getMeasuredHeight() - (int) Math.abs(diff)));
                if (!isSlideDetailsPlaying) {
                    isSlideDetailsPlaying = true;
                }
                // bottom is the panel edge measured from the top of the screen. The two handles
                // swap visibility when the up handle crosses that edge, and swap back when it
                // returns.
                int bottom = ImageUtils.getScreenHeight(Launcher.this) - (int) Math.abs(diff);
                if (handle_up.getVisibility() == View.VISIBLE && handle_up.getBottom() >= handle_bottom.getTop() + bottom + handle_bottom.getMeasuredHeight()) {
                    handle_bottom.setVisibility(View.VISIBLE);
                    handle_up.setVisibility(View.INVISIBLE);
                } else if (handle_up.getVisibility() == View.INVISIBLE && handle_up.getBottom() < bottom + handle_bottom.getTop() + handle_bottom.getMeasuredHeight()) {
                    handle_up.setVisibility(View.VISIBLE);
                    handle_bottom.setVisibility(View.INVISIBLE);
                }

            }
        });
    }

    /**
     * Registers the receiver for the launcher, theme, scan and activation actions; onDestroy
     * unregisters it.
     */
    private void registerBroadCast() {
        launcherReceiver = new LauncherReceiver();
        IntentFilter launcherFilter = new IntentFilter();
        //launcher
        launcherFilter.addAction("com.xui.launcher.pager");
        //theme
        launcherFilter.addAction("com.xui.theme.LOADING");
        launcherFilter.addAction("com.xui.theme.CHANGED");
        //top app
        launcherFilter.addAction("com.xui.launcher.SCAN_TOP_APP_OVER");
        //all app
        launcherFilter.addAction("com.xui.launcher.SCAN_APP_OVER");
        //active
        launcherFilter.addAction(ACTION_ACTIVE_SUCCESS);
        launcherFilter.addAction(ACTION_APP_CHANGED);
        registerReceiver(launcherReceiver, launcherFilter);
    }

    /**
     * Shows the loading view; it stays until the first top-app scan or a theme change finishes.
     */
    private void displayLoading() {
        assistContent.setVisibility(View.VISIBLE);
    }

    private void dismissLoading() {
        assistContent.setVisibility(View.GONE);
    }

    /**
     * Loads the blurred background for page 0, 1 or 2 from the theme into mBlurredImage, sized to
     * the theme dimensions. On devices that fail the memory test it only sets a near-opaque black
     * background, and only when no image is present.
     */
    public void updateBlur(int pager) {
        if (SystemUtils.getAllocateMemory(getApplicationContext()) > 32 && SystemUtils.getMaxAllocateMemory() > 32) {
            ResourceManager rm = themeConfigManager.getResourceManager();
            String info = rm.getRawStringByName("theme_info");
            Gson gson = new Gson();
            LocalTheme localTheme = gson.fromJson(info, LocalTheme.class);
            int wallpaper_id = localTheme.getWallpaper_id();
            StringBuilder builder = new StringBuilder();
            String pagerName = "";
            builder.append(wallpaper_id + "-");
            if (pager == 0) {
                pagerName = "page1_cut_blur";
                builder.append(pagerName);
            } else if (pager == 1) {
                pagerName = "page2_cut_blur";
                builder.append(pagerName);
            } else if (pager == 2) {
                pagerName = "page3_cut_blur";
                builder.append(pagerName);
            }
            Drawable drawable = rm.getDrawableByName(pagerName);
            int width = getResources().getDimensionPixelSize(R.dimen.theme_width);
            int height = getResources().getDimensionPixelSize(R.dimen.theme_height);
            Glide.with(this).load(drawable).apply(new RequestOptions().override(width, height))
                    .into(mBlurredImage);
        } else {
            if (mBlurredImage.getDrawable() == null) {
                mBlurredImage.setBackgroundColor(Color.parseColor("#f5000000"));//96
            }
        }
    }

    /**
     * Sets the left background for the current page, then builds the mirrored right-side
     * backgrounds.
     */
    private void initBlurBg() {
        //左边的渐变背景
        updateBlur(theme.getmCurrentPage());
        //加载右边三个背景到ImageView上
        initRightBlur();
    }

    /**
     * Three mirrored right-side layers, one per page. initRightBlur fills them and updateRightBlur
     * crossfades them.
     */
    private Drawable[] blurDrawables = new Drawable[3];

    /**
     * Cuts the right edge of each page's blur image, mirrors it horizontally and stacks the three
     * slices in a LayerDrawable. Only the current page's layer starts opaque.
     */
    private void initRightBlur() {
        if (reverseImageV != null) {
            Drawable[] drawables = new Drawable[3];
            ResourceManager rm = themeConfigManager.getResourceManager();
            drawables[0] = rm.getDrawableByName("page1_cut_blur");
            drawables[1] = rm.getDrawableByName("page2_cut_blur");
            drawables[2] = rm.getDrawableByName("page3_cut_blur");

            //右侧镜像区域在1024宽原图中的宽度与起点
            int left = getResources().getDimensionPixelSize(R.dimen.theme_width);
            // right is the screen space beyond the theme width, converted to units of the
            // 1024-wide source. With a 1280 px screen and a 1024 px theme_width, right = 256 *
            // 1024 / 1024 = 256 and leftWidth = 768. The slice therefore starts at x 768 and is
            // 256 wide and 600 high.
            int right = (ScreenUtils.getScreenWidth(this) - left) * 1024 / left;
            int leftWidth = 1024 - right;
            for (int i = 0; i < drawables.length; i++) {
                Matrix matrix = new Matrix();
                matrix.postScale(-1f, 1f);
                matrix.postTranslate(drawables[i].getIntrinsicWidth(), 0f);

                Bitmap bitmap = ImageUtils.drawable2Bitmap(drawables[i]);
                Bitmap bitmap2 = Bitmap.createBitmap(bitmap, leftWidth, 0, right, 600, matrix, true);
                blurDrawables[i] = ImageUtils.bitmap2Drawable(bitmap2);
                if (i != theme.getmCurrentPage()) {
                    blurDrawables[i].setAlpha(0);
                }
                // The full-size source bitmap is recycled once the slice has been made from it.
                bitmap.recycle();
            }
            LayerDrawable layerDrawable = new LayerDrawable(blurDrawables);
            reverseImageV.setImageDrawable(layerDrawable);
        }
    }

    /**
     * Crossfades the layers from the indicator rate, which runs from 0 on the first page to 1 on
     * the last. Below 0.5, layer 0 fades into layer 1: 0.25 gives divide = 127 and alphas 128 and
     * 127. From 0.5, layer 1 fades into layer 2: 0.75 gives alphas 128 and 127.
     */
    private void updateRightBlur(float v) {
        if (reverseImageV != null) {
            if (v < 0.5) {
                int divide = (int) ((v / 0.5f) * 255);
                if (blurDrawables[0] != null) {
                    blurDrawables[0].setAlpha(255 - divide);
                }
                if (blurDrawables[1] != null) {
                    blurDrawables[1].setAlpha(divide);
                }
                if (blurDrawables[2] != null) {
                    blurDrawables[2].setAlpha(0);
                }
            } else {
                int divide = (int) (((v - 0.5) / 0.5) * 255);
                if (blurDrawables[0] != null) {
                    blurDrawables[0].setAlpha(0);
                }
                if (blurDrawables[1] != null) {
                    blurDrawables[1].setAlpha(255 - divide);
                }
                if (blurDrawables[2] != null) {
                    blurDrawables[2].setAlpha(divide);
                }
            }
        }
    }

    /**
     * Back and volume keys restart the timer unless the overlay is showing. Back is always
     * consumed: it ends an app move, or closes an open panel when no drag is active, or does
     * nothing, so it never leaves the launcher. Volume keys fall through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (launcherService != null && operate.getVisibility() == View.GONE) {
                    try {
                        launcherService.startTimer();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                if (top_operation_relative_layout.isMovingApp()) {
                    allApp.onBackKeyDown();
                    return true;
                }
                if (slide_bottom_layout != null && slide_bottom_layout.getmStatus() == SlideDetailsLayout.Status.OPEN && !top_operation_relative_layout.isMovingApp() && !allApp.isDraging()) {
                    slide_bottom_layout.smoothClose(true);
                    return true;
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (launcherService != null && operate.getVisibility() == View.GONE) {
                    try {
                        launcherService.startTimer();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onIndicatorScroll(View v, float rate) {
        switch (v.getId()) {
            case R.id.pane_content:
                themePageIndicator.setPosition(rate);
                updateRightBlur(rate);
                break;
        }
    }

    @Override
    public void onPageChanged(int index) {
        updateBlur(index);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.i(tag, "ACTION_DOWN");
                if (launcherService != null) {
                    try {
                        launcherService.stopTimer();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                Log.i(tag, "ACTION_UP");
                if (launcherService != null && slide_bottom_layout.getmStatus() == SlideDetailsLayout.Status.CLOSE && operate.getVisibility() == View.GONE && ActivityUtils.isForeground(getContext(), getClass().getName())) {
                    try {
                        launcherService.startTimer();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Runs on a binder thread. It starts the timer and stores the list there, then moves theme
     * loading, hiding the loading view and cell filling to the UI thread. loadTheme must come
     * before bindResource, because the cells are found in the pages it creates.
     */
    private IScanTopAppCallback scanTopAppCallback = new IScanTopAppCallback.Stub() {

        @Override
        public void onScanTopAppOver(List<AppInfo> appInfos) throws RemoteException {
            //启动计时
            try {
                launcherService.startTimer();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            topAppInfos = appInfos;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadTheme();
                    dismissLoading();
                    bindResource();
                }
            });
        }
    };

    /**
     * Copies the changed app into the stored entry at its index and rebuilds only the cell whose
     * id is ids[index], on the UI thread.
     */
    private ITopappChangedCallback topappChangedCallback = new ITopappChangedCallback.Stub() {
        @Override
        public void onTopappChanged(final AppInfo appInfo) throws RemoteException {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    topAppInfos.get(appInfo.getIndex()).copy(appInfo);
                    int id = ids[appInfo.getIndex()];
                    View cell = theme.findViewById(id);
                    rebuildCellChild(cell, appInfo);
                }
            });
        }
    };

    /**
     * Ignores the list it receives and has the drawer load its apps on the UI thread.
     */
    private IScanAllAppCallback scanAllAppCallback = new IScanAllAppCallback.Stub() {
        @Override
        public void onScanAllAppOver(List<ApplicationInfo> applicationInfos) throws RemoteException {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadApp();
                }
            });
        }
    };

    /**
     * Arrives on a binder thread and starts the screen saver only while this activity is in the
     * foreground.
     */
    private IDreamCallback dreamCallback = new IDreamCallback.Stub() {

        @Override
        public void onDream() throws RemoteException {
            LogUtils.log(getContext(), tag, "onDream");
            if (!ActivityUtils.isForeground(getContext(), Launcher.this.getClass().getName())) {
                return;
            }
            LogUtils.log(getContext(), tag, "start screensave");
            Intent intent = new Intent(getApplicationContext(), ScreenSaveActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Brackets a theme switch: the loading view shows before the switch and hides after it, even
     * when reloading throws.
     */
    private IThemeChangedCallback themeChangedCallback = new IThemeChangedCallback.Stub() {

        @Override
        public void onPreChanged() throws RemoteException {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    displayLoading();
                }
            });
        }

        @Override
        public void onThemeChanged() throws RemoteException {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        loadTheme();
                        bindResource();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dismissLoading();

                    // Requests a garbage collection once the old theme's pages and drawables have
                    // been dropped.
                    System.gc();
                }
            });
        }
    };

    class LauncherReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only these three actions are handled. The other registered actions reach this receiver
            // and are ignored.
            switch (action) {
                case "com.xui.launcher.pager":
                    // The page index defaults to 0 when the extra is absent.
                    int pager = intent.getIntExtra("pager", 0);
                    updateBlur(pager);
                    break;
                case "com.xui.theme.CHANGED":
                    loadTheme();
                    bindResource();
                    break;
                case ACTION_ACTIVE_SUCCESS:
                    // Rebuilding runs createPager again, which re-checks activation for the
                    // watermark.
                    rebindTheme();
                    bindResource();
                    break;
            }
        }
    }

    /**
     * Logs the trim level and requests a garbage collection on every trim callback.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        LogUtils.i(tag, "onTrimMemory=" + level);
        System.gc();
    }
}
