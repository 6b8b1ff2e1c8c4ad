/*
 * Keeps the launcher's stored app grid in step with package installs, updates and removals, and
 * starts the launcher after boot when that is enabled. onReceive drops packages found in a
 * resource list of hidden apps, then hands the package name to an add, update or remove helper.
 * Each helper changes ApplicationInfo rows through the GreenDaoManager session and posts one
 * EventBus message per affected row. Adding takes a slot from findInsertPositionOnView, and
 * removal closes the gap it leaves, so positions on a page stay 0..n-1.
 */
package com.studio.xlauncher.receive;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.studio.xlauncher.Launcher;
import com.studio.xlauncher.R;
import com.studio.xlauncher.dao.ApplicationInfoDao;
import com.studio.xlauncher.entity.ApplicationInfo;
import com.studio.xlauncher.entity.Config;
import com.studio.xlauncher.entity.PageInfo;
import com.studio.xlauncher.event.OnInstallAppEventMsg;
import com.studio.xlauncher.event.OnUninstallAppEventMsg;
import com.studio.xlauncher.event.OnUpdateAppEventMsg;
import com.studio.xlauncher.manager.GreenDaoManager;
import com.studio.xlauncher.utils.AppUtils;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 广播接收应用安装与卸载
 */
public class XLauncherAppReceive extends BroadcastReceiver {

    private static final String tag = "LauncherReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The hidden-app list depends on the platform level: API 19 and above read one string
        // array, older releases the other.
        List<String> shieldApps = null;
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion >= 19) {
            shieldApps = Arrays.asList(context.getResources().getStringArray(R.array.shield_apps_6_x));
        } else {
            shieldApps = Arrays.asList(context.getResources().getStringArray(R.array.shield_apps_4_x));
        }
        Uri uri = intent.getData();
        if (uri != null) {
            // Package broadcasts carry a package: URI whose scheme-specific part is the package
            // name, so "package:a.b" yields "a.b".
            String packageName = uri.getSchemeSpecificPart();
            if (!shieldApps.contains(packageName)) {
                // An upgrade also sends PACKAGE_REMOVED and PACKAGE_ADDED with EXTRA_REPLACING set
                // before PACKAGE_REPLACED, so skipping replacing events leaves the upgrade to the
                // update branch alone.
                if (TextUtils.equals(intent.getAction(), "android.intent.action.PACKAGE_ADDED") && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    actionPkgAdded(context, packageName);
                } else if (TextUtils.equals(intent.getAction(), "android.intent.action.PACKAGE_REPLACED")) {
                    actionPkgUpdate(context, packageName);
                } else if (TextUtils.equals(intent.getAction(), "android.intent.action.PACKAGE_REMOVED") && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)
                        || TextUtils.equals(intent.getAction(), "android.intent.action.PACKAGE_FULLY_REMOVED")) {
                    actionPkgRemoved(context, packageName);
                } else if (TextUtils.equals(intent.getAction(), "com.xui.intent.action.PACKAGE_DELETE")) {
                    // This action takes the package from its "package_name" extra instead of the
                    // data URI, though it is only reached when the intent carries a URI.
                    String pkgname = intent.getStringExtra("package_name");
                    actionPkgRemoved(context, pkgname);
                }
            }
        }
        if (TextUtils.equals(intent.getAction(), "android.intent.action.BOOT_COMPLETED")) {
            // Auto-start is read from the Config row with key 0; with no such row nothing is
            // started.
            Config config = GreenDaoManager.getInstance(context).getSession().getConfigDao().load(0L);
            if (config != null && config.getEnableAutoStart()) {
                //已配置开机自启动
                Intent i = new Intent(context, Launcher.class);
                // NEW_TASK is required because a receiver's context is not an Activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pi = PendingIntent.getActivity(context, 0, i, 0);
                try {
                    pi.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds one grid entry per launchable activity that AppUtils.getResoleInfo finds for the
     * package, saved as app type 3 with the activity's label.
     */
    private void actionPkgAdded(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> list = AppUtils.getResoleInfo(context, packageName);
        for (int i = 0; i < list.size(); i++) {
            ResolveInfo info = list.get(i);
            ApplicationInfo entity = new ApplicationInfo();
            // The slot is chosen before insertion; since each row is stored before the next pass,
            // a second activity sees the first and gets the following position.
            boolean hasVacancy = findInsertPositionOnView(context, entity);
            entity.setAppPackageName(packageName);
            entity.setClassName(info.activityInfo.name);
            entity.setAppType(3);
            entity.setLabel(info.loadLabel(pm).toString());
            GreenDaoManager.getInstance(context).getSession().getApplicationInfoDao().insertOrReplace(entity);
            OnInstallAppEventMsg msg = new OnInstallAppEventMsg();
            msg.setHasVacancy(hasVacancy);
            msg.setEntity(entity);
            EventBus.getDefault().post(msg);
        }
    }

    /**
     * Deletes every row of the package, then for each deleted row lowers by one the position of
     * each later row on its page and posts an uninstall message. Pages themselves stay; every
     * message reports deletePage false.
     */
    private void actionPkgRemoved(Context context, String packageName) {
        List<ApplicationInfo> infoList = GreenDaoManager.getInstance(context).getSession().getApplicationInfoDao()
                .queryBuilder()
                .where(ApplicationInfoDao.Properties.AppPackageName.eq(packageName))
                .orderDesc(ApplicationInfoDao.Properties.AppPosition)
                .build()
                .list();
        if (infoList == null || infoList.size() == 0) {
            return;
        }
        // The rows are deleted before shifting. For example, removing position 2 from a page
        // holding 0..5 moves 3, 4, 5 to 2, 3, 4. The last position goes first, so the positions
        // of the rows still to be handled are not yet shifted.
        GreenDaoManager.getInstance(context).getSession().getApplicationInfoDao().deleteInTx(infoList);
        for (int i = 0; i < infoList.size(); i++) {
            ApplicationInfo entity = infoList.get(i);
            List<ApplicationInfo> entities = GreenDaoManager.getInstance(context).getSession().getApplicationInfoDao().queryBuilder()
                    .where(
                            ApplicationInfoDao.Properties.AppPage.eq(entity.getAppPage()),
                            ApplicationInfoDao.Properties.AppPosition.gt(entity.getAppPosition())
                    )
                    .orderAsc(ApplicationInfoDao.Properties.AppPosition)
                    .build()
                    .list();
            //删除以后，更改后面的position
            if (entities.size() > 0) {
                for (int j = 0; j < entities.size(); j++) {
                    ApplicationInfo info = entities.get(j);
                    info.setAppPosition(info.getAppPosition() - 1);
                }
            }
            // Also runs when no later rows exist, with an empty list.
            GreenDaoManager.getInstance(context).getSession().getApplicationInfoDao().updateInTx(entities);
            OnUninstallAppEventMsg msg = new OnUninstallAppEventMsg();
            msg.setDeletePage(false);
            msg.setEntity(entity);
            EventBus.getDefault().post(msg);
        }
    }

    /**
     * Only one stored row with one resolved activity is written back, taking the activity's class
     * name; any other combination is only logged.
     */
    private void actionPkgUpdate(Context context, String packageName) {
        // Clearing the session drops cached entities so the query below returns rows as stored.
        GreenDaoManager.getInstance(context).getSession().clear();
        List<ApplicationInfo> infoList = GreenDaoManager.getInstance(context).getSession().getApplicationInfoDao()
                .queryBuilder()
                .where(ApplicationInfoDao.Properties.AppPackageName.eq(packageName))
                .build()
                .list();
        List<ResolveInfo> resolveInfos = AppUtils.getResoleInfo(context, packageName);
        //当此packagename下只有一个activity时
        if (infoList.size() == 1 && resolveInfos.size() == 1) {
            ApplicationInfo info = infoList.get(0);
            info.setClassName(resolveInfos.get(0).activityInfo.name);
            GreenDaoManager.getInstance(context).getSession().getApplicationInfoDao().update(info);
            OnUpdateAppEventMsg msg = new OnUpdateAppEventMsg();
            msg.setEntity(info);
            EventBus.getDefault().post(msg);
        } else {
            //当此packagename下存在多个activity时
            for (int i = 0; i < infoList.size(); i++) {
                ApplicationInfo info = infoList.get(i);
                Log.i("peak", "packagename=" + info.getAppPackageName());
                Log.i("peak", "classname=" + info.getClassName());
            }
        }
    }

    /**
     * Places info on the first page, scanning from 0, that has fewer than 8 rows, right after its
     * last row. Example: page 0 full and page 1 with 5 rows gives page 1, position 5, true. With
     * all pages full and a count of 2, it gets page 2, position 0, the stored count becomes 3, and
     * false is returned. Without a PageInfo row of key 0, nothing is set and false is returned.
     */
    private boolean findInsertPositionOnView(Context context, ApplicationInfo info) {
        boolean hasVacancy = false;
        PageInfo pageInfo = GreenDaoManager.getInstance(context).getSession().getPageInfoDao().load(0L);
        if (pageInfo == null) {
            return hasVacancy;
        }

        for (int i = 0; i < pageInfo.getCount(); i++) {
            List<ApplicationInfo> entities = GreenDaoManager.getInstance(context).getSession().getApplicationInfoDao()
                    .queryBuilder()
                    .where(
                            ApplicationInfoDao.Properties.AppPage.eq(i))
                    .orderAsc(ApplicationInfoDao.Properties.AppPosition)
                    .build()
                    .list();
            if (entities.size() < 8) {
                info.setAppPage(i);
                // Using the row count as the next position holds only while positions on the page
                // run 0..n-1 without gaps.
                info.setAppPosition(entities.size());
                hasVacancy = true;
                break;
            }
        }
        //没有空余的位置，那么需要添加分页
        if (!hasVacancy) {
            info.setAppPage(pageInfo.getCount());
            info.setAppPosition(0);
            pageInfo.setCount(pageInfo.getCount() + 1);
            GreenDaoManager.getInstance(context).getSession().getPageInfoDao().update(pageInfo);
        }
        return hasVacancy;
    }

}
