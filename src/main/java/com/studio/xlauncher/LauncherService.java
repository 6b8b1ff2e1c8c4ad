/*
 * Runs as a sticky foreground service that answers binder clients: they read and change one
 * persisted settings row and register callbacks, which the service feeds with timed ticks, speed,
 * weather, navigation, theme and app-scan results. Speed comes either from continuous AMap
 * location fixes or from a mock timer, chosen by the speed-mock flag when startAllTimers is
 * called. A new city in a fix triggers a live weather lookup, which is also repeated hourly and on
 * reconnect. Most broadcasts hold a lock (watchDog, the service or the stub) so one callback list
 * never has two broadcasts open from different threads. onCreate loads the settings before
 * anything reads them, and onDestroy stops every timer and receiver and then starts the service
 * again.
 */
package com.studio.xlauncher;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.DPoint;
import com.amap.api.services.weather.LocalWeatherForecastResult;
import com.amap.api.services.weather.LocalWeatherLive;
import com.amap.api.services.weather.LocalWeatherLiveResult;
import com.amap.api.services.weather.WeatherSearch;
import com.amap.api.services.weather.WeatherSearchQuery;
import com.studio.xlauncher.callback.IDreamCallback;
import com.studio.xlauncher.callback.IMonitorCallback;
import com.studio.xlauncher.callback.INaviCallback;
import com.studio.xlauncher.callback.IScanAllAppCallback;
import com.studio.xlauncher.callback.IScanTopAppCallback;
import com.studio.xlauncher.callback.ISpeedCallback;
import com.studio.xlauncher.callback.IThemeChangedCallback;
import com.studio.xlauncher.callback.ITimeCallback;
import com.studio.xlauncher.callback.ITopappChangedCallback;
import com.studio.xlauncher.callback.IWeatherCallback;
import com.studio.xlauncher.dao.ApplicationInfoDao;
import com.studio.xlauncher.entity.AppInfo;
import com.studio.xlauncher.entity.ApplicationInfo;
import com.studio.xlauncher.entity.Config;
import com.studio.xlauncher.entity.MatchKey;
import com.studio.xlauncher.entity.PageInfo;
import com.studio.xlauncher.manager.GreenDaoManager;
import com.studio.xlauncher.thread.MonitorThread;
import com.studio.xlauncher.utils.AppUtils;
import com.studio.xlauncher.utils.AssetsCopyer;
import com.lwkandroid.imagepicker.utils.DateUtils;
import com.studio.xlauncher.utils.FileUtils;
import com.studio.xlauncher.utils.LogUtils;
import com.studio.xlauncher.utils.MapUtils;
import com.studio.xlauncher.utils.NetworkUtils;
import com.studio.xlauncher.utils.SetDefaultUtils;
import com.studio.xlauncher.utils.SystemUtils;
import com.studio.xlauncher.utils.XmlUtils;
import com.studio.xlauncher.view.FloatView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LauncherService extends Service implements AMapLocationListener {
    private static final String tag = "LauncherService";
    /**
     * Recent log lines added by LogReceiver and copied out by getLogs, both synchronizing on this
     * list; the trim in LogReceiver keeps it at 501 entries at most.
     */
    private List<String> logs = new ArrayList<>();
    /**
     * An extra 4 percent added to every real GPS speed before the user offset is applied; see the
     * worked speed example in onLocationChanged.
     */
    private static final float SPEED_OFFSET = 0.04f;

    /**
     * The in-memory copy of the settings row with key 0. The getters read this object, and each
     * setter changes it and then writes the whole row back, so the database matches it only after
     * each update call.
     */
    private Config config;

    /**
     * Holds the dream delay in milliseconds once startDreamTimer has run; the initial 15 is
     * overwritten before it is ever used for scheduling.
     */
    private int pop_delay = 15;
    /**
     * Default screen-save delay in seconds; syncConfigs treats a stored value equal to this as one
     * the user never changed.
     */
    private static final int DELAY = 15;
    /**
     * Period in milliseconds of both the clock tick timer and the mock speed timer.
     */
    private static final int DURATION = 1000;

    /**
     * One long-lived timer for the one-shot dream task; it is cancelled only in onDestroy, so
     * stopDreamTimer cancels the task and purges instead of cancelling the timer.
     */
    private Timer timer;
    /**
     * The pending dream task, or null when none is scheduled; stopDreamTimer relies on the null to
     * skip work.
     */
    private TimerTask task;

    private RemoteCallbackList<IDreamCallback> dreamCallbacks = new RemoteCallbackList<>();
    /**
     * Created lazily by displayFloatView on first use and then reused for every later show and
     * dismiss.
     */
    private FloatView floatView;

    /**
     * The clock, weather and mock timers are each rebuilt on every start, because a
     * java.util.Timer that has been cancelled can't schedule tasks again.
     */
    private TimerTask timeTask;
    private Timer timeTimer;
    private TimerTask weatherTask;
    private Timer weatherTimer;
    /**
     * One hour between weather queries: 1000 × 60 × 60 = 3,600,000 ms.
     */
    private static final long WEATHER_REFRESH_DURATION = 1000 * 60 * 60L;

    private Timer mockTimer;
    private TimerTask mockTimerTask;

    private RemoteCallbackList<IWeatherCallback> weatherCallbacks = new RemoteCallbackList<>();
    private RemoteCallbackList<ITimeCallback> timeCallbacks = new RemoteCallbackList<>();
    private RemoteCallbackList<ISpeedCallback> speedCallbacks = new RemoteCallbackList<>();
    private RemoteCallbackList<INaviCallback> naviCallbacks = new RemoteCallbackList<>();
    private RemoteCallbackList<IScanTopAppCallback> scanTopAppCallbacks = new RemoteCallbackList<>();
    private RemoteCallbackList<IScanAllAppCallback> scanAllAppCallbacks = new RemoteCallbackList<>();
    private RemoteCallbackList<ITopappChangedCallback> topappChangedCallbacks = new RemoteCallbackList<>();
    private RemoteCallbackList<IThemeChangedCallback> themeChangedCallbacks = new RemoteCallbackList<>();

    /**
     * Bound to the main looper; binder calls arrive on binder threads, so view work such as
     * showing or hiding the float view is posted here.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Lock shared by the dream, clock and app-scan broadcasts, so timer and worker threads finish
     * one of these broadcasts before another one starts.
     */
    private Object watchDog = new Object();

    /**
     * Binder entry points for clients. Getters answer from the in-memory config, and setters
     * change it and then rewrite the whole row through the Config DAO.
     */
    private ILauncherService.Stub mBinder = new ILauncherService.Stub() {
        @Override
        public void startTimer() throws RemoteException {
            startDreamTimer();
        }

        @Override
        public void stopTimer() throws RemoteException {
            stopDreamTimer();
        }

        @Override
        public void setScreenSaveTime(int pos) throws RemoteException {
            // The value is in seconds, and -1 turns the screen saver off, as startDreamTimer
            // shows; the change takes effect at the next startDreamTimer call.
            config.setScreenSaveTime(pos);
            GreenDaoManager.getInstance(getApplicationContext()).getSession().getConfigDao().update(config);
        }

        @Override
        public int getScreenSaveTime() throws RemoteException {
            return config.getScreenSaveTime();
        }

        @Override
        public void setSpeedOffsetPos(int pos) throws RemoteException {
            // onLocationChanged uses this position as (pos − 70) / 100, so 70 leaves the speed
            // unchanged, 80 adds 10 percent and 60 takes 10 percent off.
            config.setSpeedOffset(pos);
            GreenDaoManager.getInstance(getApplicationContext()).getSession().getConfigDao().update(config);
        }

        @Override
        public int getSpeedOffsetPos() throws RemoteException {
            return config.getSpeedOffset();
        }

        @Override
        public void enableSpeedMock(boolean flag) throws RemoteException {
            // Only stores the flag. The speed source switches at the next startAllTimers, while
            // onLocationChanged and requestWeather read the flag on each call.
            config.setIsSpeedMock(flag);
            GreenDaoManager.getInstance(getApplicationContext()).getSession().getConfigDao().update(config);
        }

        @Override
        public boolean getEnableSpeedMock() throws RemoteException {
            return config.getIsSpeedMock();
        }

        @Override
        public void enablePassthrough(boolean flag) throws RemoteException {
            config.setIsPassThrough(flag);
            GreenDaoManager.getInstance(getApplicationContext()).getSession().getConfigDao().update(config);
        }

        @Override
        public boolean getEnablePassthrough() throws RemoteException {
            return config.getIsPassThrough();
        }

        @Override
        public void enableAutoStart(boolean flag) throws RemoteException {
            // Stored only; nothing else in this service reads it.
            config.setEnableAutoStart(flag);
            GreenDaoManager.getInstance(getApplicationContext()).getSession().getConfigDao().update(config);
        }

        @Override
        public boolean getEnableAutoStart() throws RemoteException {
            return config.getEnableAutoStart();
        }

        @Override
        public boolean getEnableLockHome() throws RemoteException {
            return config.getIsLockHome();
        }

        @Override
        public void enableLockHome(boolean flag) throws RemoteException {
            // HomeWatchReceiver reads this on each home press, so the change applies at once.
            config.setIsLockHome(flag);
            GreenDaoManager.getInstance(getApplicationContext()).getSession().getConfigDao().update(config);
        }

        @Override
        public boolean getEnableFloatBall() throws RemoteException {
            return config.getEnableFloatView();
        }

        @Override
        public void enableFloatBall(boolean flag) throws RemoteException {
            config.setEnableFloatView(flag);
            GreenDaoManager.getInstance(getApplicationContext()).getSession().getConfigDao().update(config);
            // displayFloatView checks the stored flag itself, so the flag must be set before the
            // posted call runs, which the update above ensures.
            if (flag) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        displayFloatView();
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Dismisses only; the FloatView instance is kept so a later enable reuses
                        // it with its listeners.
                        dismissFloatView();
                    }
                });
            }
        }

        @Override
        public void registerDreamCallback(IDreamCallback callback) throws RemoteException {
            dreamCallbacks.register(callback);
        }

        @Override
        public void unregisterDreamCallback(IDreamCallback callback) throws RemoteException {
            dreamCallbacks.unregister(callback);
        }

        @Override
        public void setMonitorApp(ApplicationInfo info, IMonitorCallback callback) throws RemoteException {
            // Passed on to the monitor thread; see setMonitoredApp for when it is ignored.
            setMonitoredApp(info, callback);
        }

        @Override
        public void setStandbyScreenId(int id) throws RemoteException {
            config.setScreenSaveId(id);
            GreenDaoManager.getInstance(getApplicationContext()).getSession().getConfigDao().update(config);
        }

        @Override
        public int getStandbyScreenId() throws RemoteException {
            return config.getScreenSaveId();
        }

        @Override
        public void registerWeatherCallback(IWeatherCallback callback) throws RemoteException {
            weatherCallbacks.register(callback);

        }

        @Override
        public void unregisterWeatherCallback(IWeatherCallback callback) throws RemoteException {
            weatherCallbacks.unregister(callback);
        }

        @Override
        public void registerTimeCallback(ITimeCallback callback) throws RemoteException {
            timeCallbacks.register(callback);
        }

        @Override
        public void unregisterTimeCallback(ITimeCallback callback) throws RemoteException {
            timeCallbacks.unregister(callback);
        }

        @Override
        public void registerSpeedCallback(ISpeedCallback callback) throws RemoteException {
            speedCallbacks.register(callback);
        }

        @Override
        public void unregisterSpeedCallback(ISpeedCallback callback) throws RemoteException {
            speedCallbacks.unregister(callback);
        }

        @Override
        public void registerNaviCallback(INaviCallback callback) throws RemoteException {
            naviCallbacks.register(callback);
        }

        @Override
        public void unregisterNaviCallback(INaviCallback callback) throws RemoteException {
            naviCallbacks.unregister(callback);
        }

        @Override
        public void startAllTimers() throws RemoteException {
            startAllTimersImpl();
        }

        @Override
        public void stopAllTimers() throws RemoteException {
            stopAllTimersImpl();
        }

        @Override
        public boolean isFirstStart() throws RemoteException {
            return config.getIsFirstStart();
        }

        @Override
        public void setFirstStart(boolean flag) throws RemoteException {
            // assetCopy reads this flag on each onCreate to decide whether the plugin assets are
            // copied.
            config.setIsFirstStart(flag);
            GreenDaoManager.getInstance(getApplicationContext()).getSession().getConfigDao().update(config);
        }

        @Override
        public String getActiveKey() throws RemoteException {
            return config.getActiveKey();
        }

        @Override
        public void setActiveKey(String key) throws RemoteException {
            config.setActiveKey(key);
            GreenDaoManager.getInstance(getApplicationContext()).getSession().getConfigDao().update(config);

        }

        @Override
        public List<AppInfo> getAllAppinfo() throws RemoteException {
            // Returns every AppInfo row, in the DAO's default order.
            return GreenDaoManager.getInstance(getApplicationContext()).getSession().getAppInfoDao().loadAll();
        }

        @Override
        public void setUu(String uid) throws RemoteException {
            config.setUu(uid);
            GreenDaoManager.getInstance(getApplicationContext()).getSession().getConfigDao().update(config);
        }

        @Override
        public String getUu() throws RemoteException {
            return config.getUu();
        }

        @Override
        public void registerScanTopAppCallback(IScanTopAppCallback callback) throws RemoteException {
            // Each registration starts a new scan thread, and that scan broadcasts to every
            // callback registered at the time, so clients registered earlier get the list again.
            scanTopAppCallbacks.register(callback);
            ScanTopAppThread thread = new ScanTopAppThread();
            thread.start();
        }

        @Override
        public void unregisterScanTopAppCallback(IScanTopAppCallback callback) throws RemoteException {
            scanTopAppCallbacks.unregister(callback);
        }

        @Override
        public void registerScanAllAppCallback(IScanAllAppCallback callback) throws RemoteException {
            Log.i(tag, "registerScanAllAppCallback");
            scanAllAppCallbacks.register(callback);
            // As with top apps, each registration triggers a full scan and a broadcast to all
            // registered scan-all callbacks.
            ScanAllAppThread thread = new ScanAllAppThread();
            thread.start();
        }

        @Override
        public void unregisterScanAllAppCallback(IScanAllAppCallback callback) throws RemoteException {
            scanAllAppCallbacks.unregister(callback);
        }

        @Override
        public synchronized void updteAppInfo(AppInfo info) throws RemoteException {
            // Synchronized on the stub, so two binder calls can't open the top-app broadcast
            // together. The row is written first, then every listener gets the same info object.
            GreenDaoManager.getInstance(getApplicationContext()).getSession().getAppInfoDao().update(info);

            int count = topappChangedCallbacks.beginBroadcast();
            for (int i = 0; i < count; i++) {
                ITopappChangedCallback callback = topappChangedCallbacks.getBroadcastItem(i);
                try {
                    callback.onTopappChanged(info);
                } catch (RemoteException re) {
                    re.printStackTrace();
                }
            }
            topappChangedCallbacks.finishBroadcast();

        }

        @Override
        public void setSign(String signature) throws RemoteException {
            config.setSign(signature);
            GreenDaoManager.getInstance(getApplicationContext()).getSession().getConfigDao().update(config);
        }

        @Override
        public String getSign() throws RemoteException {
            return config.getSign();
        }

        @Override
        public PageInfo getPageInfo() throws RemoteException {
            // Loads the single page row with key 0; greenDAO's load gives null when that row
            // doesn't exist.
            return GreenDaoManager.getInstance(getApplicationContext()).getSession().getPageInfoDao().load(0L);
        }

        @Override
        public List<ApplicationInfo> getAllApps() throws RemoteException {
            return GreenDaoManager.getInstance(getApplicationContext()).getSession().getApplicationInfoDao().loadAll();
        }

        @Override
        public List<ApplicationInfo> getAllAppPageItems(int page) throws RemoteException {
            // Rows of one page sorted by position, ascending; a page with no rows gives an empty
            // list.
            return GreenDaoManager.getInstance(getApplicationContext()).getSession()
                    .getApplicationInfoDao().queryBuilder()
                    .where(ApplicationInfoDao.Properties.AppPage.eq(page))
                    .orderAsc(ApplicationInfoDao.Properties.AppPosition)
                    .build().list();
        }

        @Override
        public void updateApplications(List<ApplicationInfo> apps) throws RemoteException {
            // updateInTx writes the whole list in one transaction, so a failure leaves none of the
            // rows changed.
            GreenDaoManager.getInstance(getApplicationContext()).getSession()
                    .getApplicationInfoDao().updateInTx(apps);
        }

        @Override
        public void registerTopappChangedCallback(ITopappChangedCallback callback) throws RemoteException {
            topappChangedCallbacks.register(callback);
        }

        @Override
        public void unregisterTopappChangedCallback(ITopappChangedCallback callback) throws RemoteException {
            topappChangedCallbacks.unregister(callback);
        }

        @Override
        public void syncConfigs(int[] config) throws RemoteException {
            // Expects at least four entries: delay in seconds, speed offset, speed-mock flag and
            // lock-home flag, where nonzero means on. A number is copied only when the incoming
            // value differs from the default and the stored one still equals the default, and the
            // flags can only be switched on. For example, incoming {30, …} with a stored delay of
            // 15 stores 30, while a stored 60 stays 60.
            if (config[0] != DELAY) {
                if (LauncherService.this.config.getScreenSaveTime() == DELAY) {
                    LauncherService.this.config.setScreenSaveTime(config[0]);
                }
            }
            if (config[1] != Config.DEFAULT_SPEED_OFFSET) {
                if (LauncherService.this.config.getSpeedOffset() == Config.DEFAULT_SPEED_OFFSET) {
                    LauncherService.this.config.setSpeedOffset(config[1]);
                }
            }
            if (config[2] != 0) {
                if (!LauncherService.this.config.getIsSpeedMock()) {
                    LauncherService.this.config.setIsSpeedMock(true);
                }
            }
            if (config[3] != 0) {
                if (!LauncherService.this.config.getIsLockHome()) {
                    LauncherService.this.config.setIsLockHome(true);
                }
            }
            // The row is written even when none of the four checks changed anything.
            GreenDaoManager.getInstance(getApplicationContext()).getSession().getConfigDao().update(LauncherService.this.config);
        }

        @Override
        public List<String> getLogs() throws RemoteException {
            // A copy, taken while the log receiver cannot add to the list.
            synchronized (logs) {
                return new ArrayList<>(logs);
            }
        }

        @Override
        public String getScreenSaveImgPath() throws RemoteException {
            return config.getScreenSaveImgPath();
        }

        @Override
        public void setScreenSaveImgPath(String path) throws RemoteException {
            config.setScreenSaveImgPath(path);
            GreenDaoManager.getInstance(getApplicationContext()).getSession().getConfigDao().update(config);
        }

        @Override
        public String getScreenSaveOriginImgPath() throws RemoteException {
            return config.getScreenSaveOriginImgPath();
        }

        @Override
        public void setScreenSaveOriginImgPath(String path) throws RemoteException {
            config.setScreenSaveOriginImgPath(path);
            GreenDaoManager.getInstance(getApplicationContext()).getSession().getConfigDao().update(config);
        }

        @Override
        public boolean getEnableMultiSample() throws RemoteException {
            return config.getEnableMultiSample();
        }

        @Override
        public void enableMultiSample(boolean enable) throws RemoteException {
            config.setEnableMultiSample(enable);
            GreenDaoManager.getInstance(getApplicationContext()).getSession().getConfigDao().update(config);
        }

        @Override
        public int getMockClickHome1() throws RemoteException {
            return config.getMockClickHome1();
        }

        @Override
        public void setMockClickHome1(int mock) throws RemoteException {
            config.setMockClickHome1(mock);
            GreenDaoManager.getInstance(getApplicationContext()).getSession().getConfigDao().update(config);
        }

        @Override
        public void setAppInfoChangedCallback(final AppInfo appInfo) throws RemoteException {

        }

        @Override
        public boolean getEnableMockClickHome2() throws RemoteException {
            return config.getEnableMockClickHome2();
        }

        @Override
        public void setEnableMockClickHome2(boolean enable) throws RemoteException {
            config.setEnableMockClickHome2(enable);
            GreenDaoManager.getInstance(getApplicationContext()).getSession().getConfigDao().update(config);
        }

        @Override
        public void requestWeather() throws RemoteException {
            // With speed mock on, a second query for a fixed test city follows the real one; both
            // answers go to the same weather callbacks, in whichever order they come back.
            queryWeatherWithCity();
            if (config.getIsSpeedMock())
                queryWeatherWithCityTest();
        }

        @Override
        public void registerThemeChangedCallback(IThemeChangedCallback callback) throws RemoteException {
            themeChangedCallbacks.register(callback);
        }

        @Override
        public void unregisterThemeChangedCallback(IThemeChangedCallback callback) throws RemoteException {
            themeChangedCallbacks.unregister(callback);
        }

        @Override
        public void setTheme(String theme) throws RemoteException {
            // The copy runs in the AsyncTask's background step rather than on the binder thread;
            // listeners hear before and after it.
            new SetThemeTask().execute(theme);
        }

        @Override
        public int getSkipVerCode() throws RemoteException {
            return config.getSkipVerCode();
        }

        @Override
        public void setSkipVerCode(int skipCode) throws RemoteException {
            config.setSkipVerCode(skipCode);
            GreenDaoManager.getInstance(getApplicationContext()).getSession().getConfigDao().update(config);
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same stub, so all clients share the settings and the callback
        // lists.
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        init();
    }

    private void init() {
        // Order matters: the timer must exist before any startDreamTimer call, and the settings
        // must be loaded before assetCopy, the receivers and displayFloatView read them.
        initTimer();
        initConfig();
        assetCopy();
        registerReceiver();
        createNotification();
        startMonitorThread();
        displayFloatView();
    }

    private void initTimer() {
        timer = new Timer();
    }

    private void initConfig() {
        // There is only one settings row, with key 0; when it is missing it is created here.
        config = GreenDaoManager.getInstance(getApplicationContext()).getSession().getConfigDao().load(0L);
        if (config == null) {
            config = new Config();
            // init runs on both paths, whether the row is brand new or loaded from the database.
            config.init();
            GreenDaoManager.getInstance(getApplicationContext()).getSession().getConfigDao().insert(config);
        } else {
            config.init();
            GreenDaoManager.getInstance(getApplicationContext()).getSession().getConfigDao().update(config);
        }

    }

    private void assetCopy() {
        // Reads the row fresh from the database. The version code saved at the end is the marker
        // that keeps the version-change copies to one run per installed version.
        Config config = GreenDaoManager.getInstance(getApplicationContext()).getSession().getConfigDao().load(0L);
        // The plugin assets are copied only while the first-start flag is set, on a background
        // thread; errors are printed and dropped.
        if (config.getIsFirstStart())
            new Thread() {
                @Override
                public void run() {
                    try {
                        AssetsCopyer.copyFilesFromAssets(getApplicationContext(), "xui_plugin", Constant.PLUGIN_DIR);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();

        // On a version change the task-list folder is removed and copied again on its own thread,
        // while the config folder is copied by the separate thread below, so the two run in
        // parallel.
        if (config.getVersionCode() != SystemUtils.getVersionCode(getApplicationContext())) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        File f = new File(Constant.XML_DIR);
                        if (f.exists()) {
                            f.delete();
                        }
                        AssetsCopyer.copyAssetFiles(getApplicationContext(), "tasklist", Constant.XML_DIR);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
        if (config.getVersionCode() != SystemUtils.getVersionCode(getApplicationContext())) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        AssetsCopyer.copyFilesFromAssets(getApplicationContext(), "ts_config", Constant.ICONFIG_DIR);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
        // Saved at once, before the copy threads finish, so a copy that fails is not tried again
        // at the next start of the same version.
        config.setVersionCode(SystemUtils.getVersionCode(getApplicationContext()));
        GreenDaoManager.getInstance(getApplicationContext()).getSession().getConfigDao().update(config);
    }

    private void displayFloatView() {
        // Nothing happens while the stored flag is off, so the flag must be set before a call here
        // can show anything.
        if (config.getEnableFloatView()) {
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                // On API 23 and later without overlay permission, the settings screen opens and
                // nothing is shown; a later call is needed once permission is granted.
                if (!Settings.canDrawOverlays(getApplicationContext())) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return;
                }
            }
            // Built once and reused; the tap and long-press listeners are attached only at
            // creation.
            if (floatView == null) {
                floatView = FloatView.getInstance(getApplicationContext());
                floatView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), Launcher.class);
                        // A service has no activity task of its own, so starting an activity from
                        // it needs FLAG_ACTIVITY_NEW_TASK.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
                floatView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // A long press goes to AppUtils.startOriginLauncher, and returning true
                        // stops the long press from also counting as a click.
                        AppUtils.startOriginLauncher(getApplicationContext());
                        return true;
                    }
                });
            }
            floatView.display();
        }
    }

    private void dismissFloatView() {
        if (floatView != null) {
            floatView.dismiss();
        }
    }

    public void createNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
        // From Lollipop on, the alpha small icon is used; older versions get the other drawable.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder.setSmallIcon(R.drawable.small_alpha_icon);
        else
            builder.setSmallIcon(R.drawable.small_icon);
        builder.setOngoing(true);
        builder.setWhen(System.currentTimeMillis());

        Notification notification = builder.build();
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_remoteview);
        views.setImageViewResource(R.id.big_icon, R.drawable.app_logo);
        // The custom layout replaces the builder's content view, showing only the logo image set
        // above.
        notification.contentView = views;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        // The app_name string resource id serves as the notification id, which is nonzero as
        // startForeground requires; FLAG_NO_CLEAR and setOngoing keep the notification from being
        // swiped away.
        startForeground(R.string.app_name, notification);
    }

    private void registerReceiver() {
        // Home presses show up as ACTION_CLOSE_SYSTEM_DIALOGS with a reason extra.
        watchReceiver = new HomeWatchReceiver();
        IntentFilter hwFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(watchReceiver, hwFilter);

        networkReceiver = new NetworkReceiver();
        IntentFilter networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, networkFilter);

        // One receiver takes both navigation actions; only the SEND action is acted on in its
        // onReceive.
        autoNaviReceiver = new AutoNaviReceiver();
        IntentFilter naviFilter = new IntentFilter(AutoNaviReceiver.AUTONAVI_STANDARD_BROADCAST_SEND);
        naviFilter.addAction(AutoNaviReceiver.AUTONAVI_STANDARD_BROADCAST_RECV);
        registerReceiver(autoNaviReceiver, naviFilter);

        logReceiver = new LogReceiver();
        IntentFilter f = new IntentFilter(LogReceiver.ACTION_LOG_RECEIVER);
        registerReceiver(logReceiver, f);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the shared timer after stopDreamTimer ends it for good; a new service
        // instance builds a new one in initTimer.
        stopDreamTimer();
        timer.cancel();
        stopRefreshTimer();
        stopWeatherTimer();
        stopGpsMockTimer();
        destroyGps();
        unregisterReceiver(watchReceiver);
        unregisterReceiver(networkReceiver);
        unregisterReceiver(autoNaviReceiver);
        unregisterReceiver(logReceiver);
        // kill unregisters every callback in a list and stops it from taking new registrations.
        dreamCallbacks.kill();
        weatherCallbacks.kill();
        timeCallbacks.kill();
        speedCallbacks.kill();
        naviCallbacks.kill();
        stopForeground(true);
        // Asks the system to start the service again as soon as it is destroyed; together with
        // START_STICKY this keeps it running.
        startService();
    }

    private void startService() {
        Intent service = new Intent(getApplicationContext(), LauncherService.class);
        startService(service);
    }

    private HomeWatchReceiver watchReceiver;

    /**
     * When the system closes dialogs because home was pressed and lock-home is on, it makes this
     * app the default home again unless it already is.
     */
    class HomeWatchReceiver extends BroadcastReceiver {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);

                // An intent without a reason is ignored, as is any reason that doesn't match
                // either of the two known values.
                if (reason != null) {
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                        if (config.getIsLockHome()) {
                            // Already the default home, so there is no clear-and-set on every home
                            // press.
                            if (SetDefaultUtils.isDefaultHome(getApplicationContext()))
                                return;
                            SetDefaultUtils.clearDefault(getApplicationContext());
                            SetDefaultUtils.setDefault(getApplicationContext());
                        }
                    } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                    }
                }
            }
        }
    }

    private MonitorThread monitorThread;

    /**
     * Started at most once per service instance; later calls do nothing while the field is set.
     */
    public void startMonitorThread() {
        if (monitorThread == null) {
            monitorThread = new MonitorThread(getApplicationContext());
            monitorThread.start();
        }
    }

    /**
     * Ignored until the monitor thread exists; init starts it, so binder calls made after onCreate
     * reach it.
     */
    public void setMonitoredApp(ApplicationInfo info, IMonitorCallback callback) {
        if (monitorThread != null) {
            monitorThread.setInfo(info, callback);
        }
    }

    /**
     * Runs once when the dream delay ends and tells every dream callback, holding watchDog for the
     * whole broadcast.
     */
    class UiTimerTask extends TimerTask {

        public UiTimerTask() {
        }

        @Override
        public void run() {
            synchronized (watchDog) {
                int count = dreamCallbacks.beginBroadcast();
                for (int i = 0; i < count; i++) {
                    IDreamCallback callback = dreamCallbacks.getBroadcastItem(i);
                    try {
                        callback.onDream();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                dreamCallbacks.finishBroadcast();
            }
        }
    }

    /**
     * The stored value is in seconds, so 15 becomes 15,000 ms. With -1 nothing is scheduled and
     * any pending task stays as it is; otherwise the pending task is replaced, so repeated calls
     * restart the countdown from zero.
     */
    public synchronized void startDreamTimer() {
        LogUtils.log(getApplicationContext(), tag, "startDreamTimer");
        int delay = config.getScreenSaveTime();
        if (delay != -1) {
            pop_delay = delay * 1000;
            stopDreamTimer();
            task = new UiTimerTask();
            // Scheduled once, with no period, so each countdown fires only once until
            // startDreamTimer is called again.
            timer.schedule(task, pop_delay);
        }
    }

    public synchronized void stopDreamTimer() {
        LogUtils.log(getApplicationContext(), tag, "stopDreamTimer");
        if (task != null) {
            task.cancel();
            // purge drops the cancelled task from the queue of the shared timer, which keeps
            // running.
            timer.purge();
            task = null;
        }
    }

    /**
     * Reads the speed-mock flag from the database, not the in-memory copy, then runs exactly one
     * speed source: the mock timer or the location client.
     */
    public void startAllTimersImpl() {
        startRefreshTimer();
        startWeatherTimer();
        boolean isMock = GreenDaoManager.getInstance(getApplicationContext()).getSession().getConfigDao().load(0L).getIsSpeedMock();
        if (isMock) {
            stopGps();
            startGpsMockTimer();
        } else {
            stopGpsMockTimer();
            startGps();
        }
    }

    /**
     * Pauses the location client rather than destroying it; a later startGps still destroys it and
     * builds a new one.
     */
    public void stopAllTimersImpl() {
        stopRefreshTimer();
        stopWeatherTimer();
        stopGps();
        stopGpsMockTimer();
    }

    /**
     * Any running clock timer is cancelled first; the new one ticks at once and then every 1000
     * ms.
     */
    public void startRefreshTimer() {
        stopRefreshTimer();
        timeTimer = new Timer();
        timeTask = new TimeTask();
        timeTimer.schedule(timeTask, 0, DURATION);
    }

    public void stopRefreshTimer() {
        if (timeTimer != null) {
            timeTimer.cancel();
            timeTimer = null;
        }
    }

    /**
     * The first weather query runs at once, then one every hour until stopWeatherTimer.
     */
    private void startWeatherTimer() {
        stopWeatherTimer();
        weatherTimer = new Timer();
        weatherTask = new WeatherTask();
        weatherTimer.schedule(weatherTask, 0, WEATHER_REFRESH_DURATION);
    }

    private void stopWeatherTimer() {
        if (weatherTimer != null) {
            weatherTimer.cancel();
            weatherTimer = null;
        }
    }

    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;

    /**
     * A new client is built on each start, after the previous one is destroyed, and asks for
     * high-accuracy fixes every 1000 ms, continuously.
     */
    private void startGps() {
        destroyGps();
        mLocationClient = new AMapLocationClient(getApplicationContext());
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setInterval(1000);
        mLocationOption.setOnceLocation(false);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.setLocationListener(this);
        mLocationClient.startLocation();
    }

    /**
     * Stops updates but keeps the client; destroyGps is the full teardown, used before a new
     * client is built and in onDestroy.
     */
    private void stopGps() {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
    }

    private void destroyGps() {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.unRegisterLocationListener(this);
            mLocationClient.onDestroy();
        }
    }

    /**
     * Any previous mock timer is cancelled first; the first tick comes at once and then one every
     * 1000 ms.
     */
    private void startGpsMockTimer() {
        stopGpsMockTimer();
        mockTimer = new Timer();
        mockTimerTask = new MockTask();

        mockTimer.schedule(mockTimerTask, 0, DURATION);
    }

    /**
     * Step counter of the mock speed curve. Being static, it is shared by every MockTask and
     * outlives a service instance in the same process; stopGpsMockTimer resets it.
     */
    private static int num = 0;

    private void stopGpsMockTimer() {
        if (mockTimer != null) {
            mockTimer.cancel();
            mockTimer = null;
            // Reset only when a timer existed, so the next mock run starts at the beginning of the
            // curve.
            num = 0;
        }
    }


    /**
     * A sliding window of the last two fixes; distance is the MapUtils distance between them,
     * first set on the third fix.
     */
    private List<DPoint> locations = new ArrayList<>();
    private double distance = 0;

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // While mocking, real fixes are dropped, so the two speed sources never mix.
        if (config.getIsSpeedMock())
            return;

        if (aMapLocation != null) {
            // A fix counts as valid only with a nonzero location type and error code 0; anything
            // else sends -1.
            if (aMapLocation.getLocationType() != 0 && aMapLocation.getErrorCode() == 0) {
                newCity = aMapLocation.getCity();//获取定位城市
                newDistrict = aMapLocation.getDistrict();//获取定位区县
                // Only a non-empty city that differs from the last one starts a weather query, so
                // steady fixes in one city don't repeat it.
                if (!TextUtils.isEmpty(newCity) && !newCity.equals(oldCity)) {
                    oldCity = newCity;
                    oldDistrict = newDistrict;
                    queryWeatherWithCity();
                }
                DPoint point = new DPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                locations.add(point);
                // Adding a third point makes the size 3, the oldest is removed, and the remaining
                // pair gives the distance.
                if (locations.size() > 2) {
                    locations.remove(0);
                    if (locations.size() > 1) {
                        distance = MapUtils.getDistance(locations);
                    }
                }
                double m_speed = aMapLocation.getSpeed();
                int speed;
                // Speeds of 1 or below count as standing still and send 0. Above that, 3.6 turns
                // metres per second into km/h, then the 4 percent and the user offset (pos − 70)%
                // are applied and the result is floored: 10 m/s at pos 60 gives floor(36 × 1.04 ×
                // 0.9) = floor(33.696) = 33.
                if (m_speed > 1)
                    speed = (int) Math.floor((float) m_speed * 3.6f * (1 + SPEED_OFFSET) * (1 + (1.0f * (config.getSpeedOffset() - 70) / 100)));
                else
                    speed = 0;
                sendSpeed(speed);
            } else {
                // -1 tells speed listeners that this fix gave no usable speed, the same value sent
                // for a null location below.
                sendSpeed(-1);
            }
        } else {
            sendSpeed(-1);
        }
    }

    /**
     * Synchronized on the service because the location callback and the mock timer thread both
     * call it, and a RemoteCallbackList allows only one open broadcast at a time.
     */
    private synchronized void sendSpeed(int speed) {
        try {
            int count = speedCallbacks.beginBroadcast();
            for (int i = 0; i < count; i++) {
                ISpeedCallback broadcast = speedCallbacks.getBroadcastItem(i);
                try {
                    broadcast.onSpeedRefresh(speed);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            speedCallbacks.finishBroadcast();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so the last known city and district outlive a service instance in the same process.
     * oldCity changes only when a fix reports a different, non-empty city.
     */
    private static String newCity = "";
    private static String oldCity = "";
    private static String newDistrict = "";
    private static String oldDistrict = "";

    //用于自定义测试用城市
    private void queryWeatherWithCityTest() {
        // The answer is sent under this fixed name, and a failed search still sends it with empty
        // weather and temperature.
        WeatherSearchQuery weatherQuery = new WeatherSearchQuery("北京", WeatherSearchQuery.WEATHER_TYPE_LIVE /*天气类型*/);
        WeatherSearch weatherSearch = new WeatherSearch(getApplicationContext());
        weatherSearch.setOnWeatherSearchListener(new WeatherSearch.OnWeatherSearchListener() {
            @Override
            public void onWeatherLiveSearched(LocalWeatherLiveResult localWeatherLiveResult, int rCode) {
                String weatherState = "";
                String weatherInfo = "";
                // Result code 1000 is the only one treated as success; any other code leaves both
                // strings empty.
                if (rCode == 1000) {
                    if (localWeatherLiveResult != null && localWeatherLiveResult.getLiveResult() != null) {
                        LocalWeatherLive weatherlive = localWeatherLiveResult.getLiveResult();
                        weatherState = weatherlive.getWeather();
                        weatherInfo = weatherlive.getTemperature();
                    }
                }
                sendWeather("北京", weatherState, weatherInfo);
            }

            @Override
            public void onWeatherForecastSearched(LocalWeatherForecastResult localWeatherForecastResult, int i) {
            }
        });
        weatherSearch.setQuery(weatherQuery);
        weatherSearch.searchWeatherAsyn();
    }

    private void queryWeatherWithCity() {
        // With no city known yet, listeners get three empty strings at once and no search is made.
        if (!TextUtils.isEmpty(oldCity)) {
            WeatherSearchQuery weatherQuery = new WeatherSearchQuery(oldCity, WeatherSearchQuery.WEATHER_TYPE_LIVE /*天气类型*/);
            WeatherSearch weatherSearch = new WeatherSearch(getApplicationContext());
            weatherSearch.setOnWeatherSearchListener(new WeatherSearch.OnWeatherSearchListener() {
                @Override
                public void onWeatherLiveSearched(LocalWeatherLiveResult localWeatherLiveResult, int rCode) {
                    String weatherState = "";
                    String weatherInfo = "";
                    if (rCode == 1000) {
                        if (localWeatherLiveResult != null && localWeatherLiveResult.getLiveResult() != null) {
                            LocalWeatherLive weatherlive = localWeatherLiveResult.getLiveResult();
                            weatherState = weatherlive.getWeather();
                            weatherInfo = weatherlive.getTemperature();
                        }
                    }
                    // An empty weather or temperature starts a district query, but the city result
                    // is still sent now; the district answer arrives later as a second update.
                    if (TextUtils.isEmpty(weatherState) || TextUtils.isEmpty(weatherInfo)) {
                        queryWeatherWithDistrict();
                    }
                    Log.i(tag, "weatherState=" + weatherState);

                    sendWeather(oldCity, weatherState, weatherInfo);
                }

                @Override
                public void onWeatherForecastSearched(LocalWeatherForecastResult localWeatherForecastResult, int i) {
                }
            });
            weatherSearch.setQuery(weatherQuery);
            weatherSearch.searchWeatherAsyn();
        } else {
            sendWeather("", "", "");
        }
    }

    private void queryWeatherWithDistrict() {
        // With no district known, nothing is sent and the empty city result stays the last update
        // listeners saw.
        if (!TextUtils.isEmpty(oldDistrict)) {
            WeatherSearchQuery weatherQuery = new WeatherSearchQuery(oldDistrict, WeatherSearchQuery.WEATHER_TYPE_LIVE /*天气类型*/);
            WeatherSearch weatherSearch = new WeatherSearch(getApplicationContext());
            weatherSearch.setOnWeatherSearchListener(new WeatherSearch.OnWeatherSearchListener() {
                @Override
                public void onWeatherLiveSearched(LocalWeatherLiveResult localWeatherLiveResult, int rCode) {
                    String weatherState = "";
                    String weatherInfo = "";
                    if (rCode == 1000) {
                        if (localWeatherLiveResult != null && localWeatherLiveResult.getLiveResult() != null) {
                            LocalWeatherLive weatherlive = localWeatherLiveResult.getLiveResult();
                            weatherState = weatherlive.getWeather();
                            weatherInfo = weatherlive.getTemperature();
                        }
                    }
                    sendWeather(oldDistrict, weatherState, weatherInfo);
                }

                @Override
                public void onWeatherForecastSearched(LocalWeatherForecastResult localWeatherForecastResult, int i) {
                }
            });
            weatherSearch.setQuery(weatherQuery);
            weatherSearch.searchWeatherAsyn();
        }
    }

    /**
     * Search callbacks and timer-driven queries can reach this from different threads, so it is
     * synchronized on the service to keep broadcasts on weatherCallbacks from overlapping.
     */
    private synchronized void sendWeather(String city, String state, String strInfo) {
        try {
            int count = weatherCallbacks.beginBroadcast();
            for (int i = 0; i < count; i++) {
                IWeatherCallback broadcast = weatherCallbacks.getBroadcastItem(i);
                try {
                    broadcast.onWeatherRefresh(city, state, strInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            weatherCallbacks.finishBroadcast();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void displayFloatTest() {
    }

    /**
     * The hourly task queries only the last known city; the test-city query runs only through
     * requestWeather.
     */
    class WeatherTask extends TimerTask {

        @Override
        public void run() {
            queryWeatherWithCity();
        }

    }

    /**
     * Sends a tick with no value each second, holding watchDog so it doesn't overlap the dream or
     * scan broadcasts.
     */
    class TimeTask extends TimerTask {

        @Override
        public void run() {
            synchronized (watchDog) {
                try {
                    int count = timeCallbacks.beginBroadcast();
                    for (int i = 0; i < count; i++) {
                        ITimeCallback broadcast = timeCallbacks.getBroadcastItem(i);
                        try {
                            broadcast.onTimeRefresh();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    timeCallbacks.finishBroadcast();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Speed is |(int)(200 · sin(num · π/360)) − 25|. num goes up by 5 from 0 to 175 and wraps at
     * 180, so one cycle takes 36 ticks, or 36 s. For example, num 0 gives 25, num 5 gives |8 − 25|
     * = 17, num 90 gives |141 − 25| = 116 and num 175 gives |199 − 25| = 174.
     */
    class MockTask extends TimerTask {
        private int speed;
        private double angle;

        public MockTask() {
        }

        @Override
        public void run() {
            // The angle comes from num before the step, so the first tick of a run uses 0.
            angle = num * Math.PI / 360;
            num += 5;
            // The step from 175 reaches 180, and the reset makes the next tick start the curve
            // again at 0.
            if (num % 180 == 0) {
                num = 0;
            }
            speed = (int) (Math.sin(angle) * 200);
            speed = Math.abs(speed - 25);
            sendSpeed(speed);
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; intents are not
        // used.
        return START_STICKY;
    }


    private NetworkReceiver networkReceiver;

    /**
     * Any connectivity change that leaves a network connected queries the weather again for the
     * last known city; with none known, listeners get empty strings.
     */
    public class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (NetworkUtils.isNetworkConnected(context)) {
                    queryWeatherWithCity();
                }
            }
        }
    }

    private AutoNaviReceiver autoNaviReceiver;

    /**
     * Turns navigation broadcasts into navi callbacks. Only the SEND action is read, and its
     * integer KEY_TYPE picks which extras are read.
     */
    class AutoNaviReceiver extends BroadcastReceiver {
        public static final String AUTONAVI_STANDARD_BROADCAST_SEND = "AUTONAVI_STANDARD_BROADCAST_SEND";
        public static final String AUTONAVI_STANDARD_BROADCAST_RECV = "AUTONAVI_STANDARD_BROADCAST_RECV";

        public static final String KEY_TYPE = "KEY_TYPE";
        public static final String NEXT_ROAD_NAME = "NEXT_ROAD_NAME";
        public static final String SEG_REMAIN_DIS = "SEG_REMAIN_DIS";
        public static final String ICON = "ICON";
        public static final String CAMERA_DIST = "CAMERA_DIST";
        public static final String CAMERA_SPEED = "CAMERA_SPEED";
        public static final String CAMERA_INDEX = "CAMERA_INDEX";
        public static final String TYPE = "TYPE";
        public static final String EXTRA_STATE = "EXTRA_STATE";

        public AutoNaviReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            String actionName = intent.getAction();
            if (actionName.equals(AUTONAVI_STANDARD_BROADCAST_SEND)) {
                // A missing KEY_TYPE becomes -1, which matches no case, so the broadcast is
                // ignored.
                int key = intent.getIntExtra(KEY_TYPE, -1);
                switch (key) {
                    case 10001:
                        // Icon, remaining segment distance and next road name go to
                        // onNaviIconRefresh; missing ints arrive as -1 and a missing name as null.
                        int state = intent.getIntExtra(AutoNaviReceiver.TYPE, -1);
                        int icon = intent.getIntExtra(AutoNaviReceiver.ICON, -1);
                        String name = intent.getStringExtra(AutoNaviReceiver.NEXT_ROAD_NAME);
                        int dis = intent.getIntExtra(AutoNaviReceiver.SEG_REMAIN_DIS, -1);

                        try {
                            // There is no extra lock here: receivers registered without a handler
                            // run one at a time on the main thread.
                            int count = naviCallbacks.beginBroadcast();
                            for (int i = 0; i < count; i++) {
                                INaviCallback broadcast = naviCallbacks.getBroadcastItem(i);
                                try {
                                    broadcast.onNaviIconRefresh(icon, dis, name);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                            naviCallbacks.finishBroadcast();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 10019:
                        // The EXTRA_STATE value goes to onNaviStateChanged, or -1 when it is
                        // missing.
                        int s = intent.getIntExtra(AutoNaviReceiver.EXTRA_STATE, -1);
                        try {
                            int count = naviCallbacks.beginBroadcast();
                            for (int i = 0; i < count; i++) {
                                INaviCallback broadcast = naviCallbacks.getBroadcastItem(i);

                                try {
                                    broadcast.onNaviStateChanged(s);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                            naviCallbacks.finishBroadcast();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 10041:
                        String versionNum = intent.getStringExtra("VERSION_NUM");
                        String channalNum = intent.getStringExtra("CHANNEL_NUM");
                        break;
                }

            }
        }
    }

    private LogReceiver logReceiver;

    public class LogReceiver extends BroadcastReceiver {
        public static final String ACTION_LOG_RECEIVER = "com.studio.xlauncher.ACTION_LOG_RECEIVER";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_LOG_RECEIVER)) {
                String log = intent.getStringExtra("log");
                // Joins entries 0 and 1 of DateUtils' values with "-" and entries 3, 4 and 5 with
                // ":", skipping entry 2, and ends with a space.
                String values[] = DateUtils.getValuesOfDate();
                String dateStr = values[0] + "-" + values[1] + " " + values[3] + ":" + values[4] + ":" + values[5] + " ";
                synchronized (logs) {
                    // The oldest line is dropped once the list holds more than 500, so the list
                    // never holds more than 501.
                    if (logs.size() > 500) {
                        logs.remove(0);
                    }
                    // Each line is tagged with the PID of this process.
                    logs.add("PID=" + android.os.Process.myPid() + "  Time=" + dateStr + "  Log=" + log);
                }
            }
        }
    }

    /**
     * Produces the top-app list from a worker thread and sends it to every registered scan-top
     * callback.
     */
    class ScanTopAppThread extends Thread {
        @Override
        public void run() {

            long count = GreenDaoManager.getInstance(getApplicationContext()).getSession().getAppInfoDao().count();

            List<AppInfo> infos = null;
            // With an empty AppInfo table, the list is built by matching XML keys against the
            // installed top-app list.
            if (count == 0) {
                List<MatchKey> keys = XmlUtils.getKeys(getApplicationContext());
                List<AppInfo> srcPkgs = AppUtils.getAllTopAppList(getApplicationContext());
                infos = AppUtils.getMatchApps(getApplicationContext(), keys, srcPkgs);
            } else {
                infos = GreenDaoManager.getInstance(getApplicationContext()).getSession().getAppInfoDao().loadAll();

                // Otherwise each row's index is set to its position in loadAll's order, writing
                // only rows whose index is null or different; rows with indexes 0, 2, 3 get the
                // second and third rewritten to 1 and 2.
                for (int j = 0; j < infos.size(); j++) {
                    AppInfo info = infos.get(j);
                    if (info.getIndex() == null) {
                        info.setIndex(j);
                        GreenDaoManager.getInstance(getApplicationContext()).getSession().getAppInfoDao().update(info);
                    } else {
                        if (info.getIndex() != j) {
                            info.setIndex(j);
                            GreenDaoManager.getInstance(getApplicationContext()).getSession().getAppInfoDao().update(info);
                        }
                    }
                }
            }

            synchronized (watchDog) {
                try {
                    int count1 = scanTopAppCallbacks.beginBroadcast();
                    for (int i = 0; i < count1; i++) {
                        IScanTopAppCallback callback = scanTopAppCallbacks.getBroadcastItem(i);
                        // With a null list, no callback is called, but the broadcast is still
                        // opened and closed.
                        if (infos != null) {
                            try {
                                callback.onScanTopAppOver(infos);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    scanTopAppCallbacks.finishBroadcast();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * AppUtils.scanAllAppList runs first; the table is then reloaded, and every registered
     * scan-all callback gets the full list under watchDog.
     */
    class ScanAllAppThread extends Thread {
        @Override
        public void run() {
            AppUtils.scanAllAppList(getApplicationContext());
            List<ApplicationInfo> infos = GreenDaoManager.getInstance(getApplicationContext()).getSession().getApplicationInfoDao().loadAll();
            synchronized (watchDog) {
                try {
                    int count = scanAllAppCallbacks.beginBroadcast();
                    for (int i = 0; i < count; i++) {
                        IScanAllAppCallback callback = scanAllAppCallbacks.getBroadcastItem(i);
                        try {
                            callback.onScanAllAppOver(infos);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    scanAllAppCallbacks.finishBroadcast();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Tells theme listeners before the copy, copies the theme in the background, and tells them
     * again only when the copy reports success.
     */
    class SetThemeTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                int count = themeChangedCallbacks.beginBroadcast();
                for (int i = 0; i < count; i++) {
                    IThemeChangedCallback callback = themeChangedCallbacks.getBroadcastItem(i);
                    try {
                        callback.onPreChanged();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                themeChangedCallbacks.finishBroadcast();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            String id = strings[0];
            boolean result = true;
            // An empty or null id skips the copy and keeps true, so listeners still get
            // onThemeChanged.
            if (!TextUtils.isEmpty(id)) {
                result = FileUtils.copyTheme(getApplicationContext(), id);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // When the copy fails, listeners have received onPreChanged but never get
            // onThemeChanged.
            if (aBoolean) {
                try {
                    int count = themeChangedCallbacks.beginBroadcast();
                    for (int i = 0; i < count; i++) {
                        IThemeChangedCallback callback = themeChangedCallbacks.getBroadcastItem(i);
                        try {
                            callback.onThemeChanged();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    themeChangedCallbacks.finishBroadcast();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
