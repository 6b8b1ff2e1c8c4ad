package com.studio.xlauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.studio.xlauncher.callback.IScanAllAppCallback;
import com.studio.xlauncher.entity.ApplicationInfo;
import com.studio.xlauncher.manager.GreenDaoManager;
import com.studio.xlauncher.view.FloatView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The client side of LauncherService for the issue-3 tests: starts the app as {@link AppHost} does and
 * binds the service as the screens do, installs launchable apps, and waits for callbacks.
 */
final class ServiceClient {

    final Application app = RuntimeEnvironment.getApplication();
    ServiceController<LauncherService> controller;
    ILauncherService service;

    /** Statics of the app live as long as the JVM, while each test gets a new database and storage. */
    static void resetStatics() throws Exception {
        setStatic(GreenDaoManager.class, "instance", null);
        setStatic(FloatView.class, "instance", null);
        setStatic(LauncherService.class, "oldCity", "");
        setStatic(LauncherService.class, "oldDistrict", "");
        setStatic(LauncherService.class, "num", 0);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static ServiceClient start() throws Exception {
        resetStatics();
        ServiceClient client = new ServiceClient();
        client.controller = AppHost.start();
        client.bind();
        return client;
    }

    /** Binds as Launcher does: bindService with its own connection, then Stub.asInterface. */
    void bind() {
        final ILauncherService[] bound = new ILauncherService[1];
        app.bindService(new Intent(app, LauncherService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bound[0] = ILauncherService.Stub.asInterface(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        ShadowLooper.idleMainLooper();
        service = bound[0];
    }

    /** Android's restart of the service: destroyed, then created again from the intent it sent itself. */
    void restart() {
        controller.destroy();
        controller = AppHost.startLauncherService(app);
        bind();
    }

    /** Installs a package with one launcher activity (label as given) in Robolectric's package manager. */
    void install(String pkg, String label) {
        install(pkg, label, pkg + ".Main");
    }

    void install(String pkg, String label, String... activityNames) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        PackageManager pm = app.getPackageManager();
        shadowOf(pm).installPackage(info);
        for (String activityName : activityNames) {
            ComponentName main = new ComponentName(pkg, activityName);
            ActivityInfo activity = shadowOf(pm).addActivityIfNotPresent(main);
            activity.nonLocalizedLabel = label;
            activity.exported = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(pm).addIntentFilterForActivity(main, filter);
        }
    }

    /** An all-app scan, started as the launcher starts one: by registering its callback. */
    List<ApplicationInfo> scanAllApps() throws Exception {
        final Calls<List<ApplicationInfo>> scans = new Calls<>();
        IScanAllAppCallback callback = new IScanAllAppCallback.Stub() {
            @Override
            public void onScanAllAppOver(List<ApplicationInfo> infos) {
                scans.add(infos);
            }
        };
        service.registerScanAllAppCallback(callback);
        List<ApplicationInfo> rows = scans.next();
        service.unregisterScanAllAppCallback(callback);
        return rows;
    }

    /** A page of the drawer's grid as "position label," pairs. */
    String grid(int page) throws Exception {
        StringBuilder text = new StringBuilder();
        for (ApplicationInfo row : service.getAllAppPageItems(page)) {
            text.append(row.getAppPosition()).append(row.getLabel()).append(',');
        }
        return text.toString();
    }

    /** Values handed to a callback, in order, taken by the test as they come. */
    static final class Calls<T> {
        private final BlockingQueue<T> queue = new LinkedBlockingQueue<>();

        void add(T value) {
            queue.add(value);
        }

        /** The next value, waiting up to 5 s while the main looper runs. */
        T next() throws InterruptedException {
            return next(5000);
        }

        T next(long millis) throws InterruptedException {
            long end = System.currentTimeMillis() + millis;
            while (true) {
                T value = queue.poll(20, TimeUnit.MILLISECONDS);
                if (value != null || System.currentTimeMillis() > end) {
                    return value;
                }
                ShadowLooper.idleMainLooper();
            }
        }
    }
}
