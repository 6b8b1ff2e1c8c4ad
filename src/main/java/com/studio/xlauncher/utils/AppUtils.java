/*
 * Gathers launchable apps from the package manager, optionally extended by enabled entries from an
 * on-disk icon config, and turns them into two stored layouts: a grid of exactly NEED_COUNT
 * matched shortcuts, and a paged home screen of eight apps per page kept in sync with what is
 * installed. getAllApps is the base query that getAllTopAppList and scanAllAppList share.
 * getMatchApps scores a caller-supplied AppInfo list against match keys through matching.
 * scanAllAppList diffs the installed set against the stored rows and page count, then rewrites
 * them. The remaining methods are package-manager and intent helpers for resolving, launching,
 * uninstalling and reaching another home screen.
 */
package com.studio.xlauncher.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.studio.xlauncher.Constant;
import com.studio.xlauncher.R;
import com.studio.xlauncher.dao.ApplicationInfoDao;
import com.studio.xlauncher.entity.AppInfo;
import com.studio.xlauncher.entity.ApplicationInfo;
import com.studio.xlauncher.entity.Iconfig;
import com.studio.xlauncher.entity.MatchKey;
import com.studio.xlauncher.entity.PageInfo;
import com.studio.xlauncher.manager.GreenDaoManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AppUtils {

    /**
     * Log tag; getAllApps logs each activity's enabled flag under it.
     */
    public static final String tag = "AppUtils";

    /**
     * 需要的应用图标的数量
     */
    private static final int NEED_COUNT = 18;

    /**
     * 相似度阀值
     */
    private static final float THRESHOLD = 0.5f;

    /**
     * 默认的 icon 资源
     */
    private static final String DEFAULT_ICON_NAME = "theme_icon_app_default";

    /**
     * 占位的 icon 资源
     */
    private static final String PRESERVE_ICON_NAME = "theme_icon_add";

    /**
     * 获取系统中的所有应用
     *
     * @param context
     * @return
     */
    public static List<ResolveInfo> getAllApps(Context context) {
        // Collects only exported, enabled launcher activities whose class names are not on the
        // shield list, sorted by display label before return.
        List<ResolveInfo> apps = new LinkedList<ResolveInfo>();
        PackageManager pManager = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Matches every activity that declares MAIN with the LAUNCHER category, so one package can
        // contribute several entries.
        List<ResolveInfo> resolves = pManager.queryIntentActivities(mainIntent, PackageManager.GET_SIGNATURES);

        List<String> shield = null;
        // The shield array depends on platform level: one resource below API 21 and another from
        // API 21 on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            shield = Arrays.asList(context.getResources().getStringArray(R.array.shield_apps_4_x));
        } else {//版本 >= 5.0
            shield = Arrays.asList(context.getResources().getStringArray(R.array.shield_apps_6_x));
        }

        ResolveInfo info = null;
        for (int i = 0; i < resolves.size(); i++) {
            info = resolves.get(i);
            Log.i(tag, "enabled=" + info.activityInfo.enabled);
            // Filtering is by activity class name, not package name, so shielding one entry point
            // leaves other launcher activities of the same package listed.
            if (shield != null && shield.contains(info.activityInfo.name)) {
                continue;
            }
            if (info.activityInfo.exported && info.activityInfo.enabled) {
                apps.add(info);
            }
        }
        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pManager));
        return apps;
    }

    /**
     * 获取应用列表 (根据启动器匹配)
     *
     * @param context
     * @return
     */
    public static ArrayList<AppInfo> getAllTopAppList(Context context) {
        // Produces one AppInfo per activity from getAllApps, each with similarity 1.0, then
        // appends the enabled config entries; no duplicates are removed, so a configured app that
        // is also a launcher activity appears twice.
        PackageManager pManager = context.getPackageManager();
        List<ResolveInfo> resolves = getAllApps(context);
        ResolveInfo info = null;
        ArrayList<AppInfo> mTopAppList = new ArrayList<AppInfo>();
        for (int i = 0; i < resolves.size(); i++) {
            info = resolves.get(i);
            if (info.activityInfo != null) {
                // Any exception while building one entry is logged and only that entry is dropped.
                try {
                    AppInfo tempInfo = new AppInfo();
                    tempInfo.setPackageName(info.activityInfo.packageName);
                    tempInfo.setClassName(info.activityInfo.name);
                    String label = StringUtils.format(info.loadLabel(pManager).toString());
                    tempInfo.setLabel(label);
                    tempInfo.setDisplayName(label);
                    tempInfo.setSimilarity(1.0f);
                    mTopAppList.add(tempInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        //添加配置文件中启用的APP
        ArrayList<Iconfig> iconfigs = FileUtils.readIconfigs(Constant.ICONFIG_FILE_PATH);
        for (int i = 0; i < iconfigs.size(); i++) {
            Iconfig iconfig = iconfigs.get(i);
            // Only config entries with state 1 are added; each is resolved by its explicit package
            // and class, and entries that no longer resolve are skipped. Unlike the launcher
            // entries, these get no similarity value here.
            if (iconfig.getState() == 1) {
                ResolveInfo preResolve = getResoleInfo(context, iconfig.getPackageName(), iconfig.getClassName());
                if (preResolve != null) {
                    ActivityInfo preActivityInfo = preResolve.activityInfo;

                    if (preResolve != null && preActivityInfo != null) {
                        AppInfo tempInfo = new AppInfo();
                        tempInfo.setPackageName(preActivityInfo.packageName);
                        tempInfo.setClassName(preActivityInfo.name);
                        String label = StringUtils.format(preActivityInfo.loadLabel(pManager).toString());
                        tempInfo.setLabel(label);
                        tempInfo.setDisplayName(label);
                        mTopAppList.add(tempInfo);
                    }
                }
            }
        }
        return mTopAppList;
    }

    /**
     * 扫描应用列表，如果有新安装的应用，安装到主页
     *
     * @param context
     */
    public static void scanAllAppList(Context context) {
        // Phase one builds the full current list: launcher activities, then enabled config
        // entries. Its order fixes the slot each app gets on a fresh grid.
        PackageManager pManager = context.getPackageManager();
        List<ResolveInfo> resolves = getAllApps(context);
        ResolveInfo info = null;
        List<ApplicationInfo> appInfo = new ArrayList<>();
        ApplicationInfo matchApp = null;
        int sLength = resolves.size();
        for (int i = 0; i < sLength; i++) {
            info = resolves.get(i);
            PackageInfo pinfo = null;
            if (info.activityInfo != null) {
                try {
                    // getPackageInfo throws when the package has vanished since the query; the
                    // catch then drops just that app.
                    pinfo = pManager.getPackageInfo(info.activityInfo.packageName, 0);
                    matchApp = new ApplicationInfo();
                    matchApp.setAppPackageName(info.activityInfo.packageName);
                    matchApp.setClassName(info.activityInfo.name);
                    matchApp.setLabel(StringUtils.format(info.activityInfo.loadLabel(pManager).toString()));
                    //非系统应用
                    if ((pinfo.applicationInfo.flags & pinfo.applicationInfo.FLAG_SYSTEM) == 0) {
                        matchApp.setAppType(3);
                        //系统应用
                    } else if ((pinfo.applicationInfo.FLAG_SYSTEM & pinfo.applicationInfo.flags) != 0) {
                        matchApp.setAppType(-1);
                    }
                    appInfo.add(matchApp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //添加配置文件中启用的APP
        ArrayList<Iconfig> iconfigs = FileUtils.readIconfigs(Constant.ICONFIG_FILE_PATH);
        for (int i = 0; i < iconfigs.size(); i++) {
            Iconfig iconfig = iconfigs.get(i);
            if (iconfig.getState() == 1) {
                ResolveInfo preResolve = getResoleInfo(context, iconfig.getPackageName(), iconfig.getClassName());
                if (preResolve != null) {
                    ActivityInfo preActivityInfo = preResolve.activityInfo;

                    if (preResolve != null && preActivityInfo != null) {
                        ApplicationInfo tempInfo = new ApplicationInfo();
                        tempInfo.setAppPackageName(preActivityInfo.packageName);
                        tempInfo.setClassName(preActivityInfo.name);
                        String label = StringUtils.format(preActivityInfo.loadLabel(pManager).toString());
                        tempInfo.setLabel(label);
                        tempInfo.setAppType(-1);
                        appInfo.add(tempInfo);
                    }
                }
            }
        }

        //数据库对比
        List<ApplicationInfo> insertList = new ArrayList<>();
        // All stored rows ordered by page then position; after the loop below it holds only rows
        // with no counterpart in the current list, that is apps that are gone, still in grid
        // order.
        List<ApplicationInfo> deleteList = GreenDaoManager.getInstance(context).getSession().getApplicationInfoDao().queryBuilder().orderAsc(ApplicationInfoDao.Properties.AppPage, ApplicationInfoDao.Properties.AppPosition).build().list();
        int appPage;
        int appPosition;
        int appInfoSize = appInfo.size();
        for (int i = 0; i < appInfoSize; i++) {
            matchApp = appInfo.get(i);
            // Eight slots per page: index 19 gives page 19 / 8 = 2 and position 19 % 8 = 3. These
            // coordinates are kept only on a first run; later branches reassign them.
            appPage = i / 8;
            appPosition = i % 8;
            matchApp.setAppPage(appPage);
            matchApp.setAppPosition(appPosition);
            // Membership uses List.contains and remove, so whether an app counts as already stored
            // depends on how ApplicationInfo defines equals; a match is taken out of deleteList
            // and not inserted again.
            if (deleteList.contains(matchApp)) {
                deleteList.remove(matchApp);
            } else {
                insertList.add(matchApp);
            }
        }
        int maxPage;
        // page 数量.
        PageInfo pageInfo = GreenDaoManager.getInstance(context).getSession().getPageInfoDao().load(0l);
        PageInfo page;
        // No count means a first run: every app is new and is written at the coordinates assigned
        // above, with ceil(n / 8) pages, so 19 apps give 3 pages. Nothing is diffed, so the method
        // returns here.
        if (pageInfo == null || pageInfo.getCount() == 0) {
            //创建页
            maxPage = (int) Math.ceil((float) insertList.size() / 8);
            page = new PageInfo();
            page.setCount(maxPage);
            GreenDaoManager.getInstance(context).getSession().getPageInfoDao().insertOrReplace(page);
            GreenDaoManager.getInstance(context).getSession().getApplicationInfoDao().insertInTx(insertList);
            return;
        }
        // When apps were both added and removed, each removed row is reused in order for a new app
        // by overwriting its identity fields while its page and position stay, so the grid keeps
        // its shape: 3 new and 5 gone reuse the first 3 gone slots, leaving 0 new and 2 gone.
        if (insertList.size() > 0 && deleteList.size() > 0) {
            //替换
            int minSize = Math.min(insertList.size(), deleteList.size());
            for (int i = 0; i < minSize; i++) {
                ApplicationInfo insert = insertList.get(i);
                ApplicationInfo delete = deleteList.get(i);
                delete.setAppPackageName(insert.getAppPackageName());
                delete.setClassName(insert.getClassName());
                delete.setLabel(insert.getLabel());
                delete.setAppType(insert.getAppType());
                GreenDaoManager.getInstance(context).getSession().getApplicationInfoDao().update(delete);
            }
            // The paired entries sit at the head of both lists, so removing index 0 minSize times
            // drops exactly them.
            for (int i = 0; i < minSize; i++) {
                insertList.remove(0);
                deleteList.remove(0);
            }
        }
        // Leftover new apps first fill free slots on existing pages in page order. The next free
        // position is taken as the page's row count, which relies on each page's positions running
        // from 0 without gaps; the delete branch below keeps that by shifting rows down.
        if (insertList.size() > 0) {
            int maxApp;
            maxPage = pageInfo.getCount();
            for (int i = 0; i < maxPage; i++) {
                long appCount = GreenDaoManager.getInstance(context).getSession().getApplicationInfoDao().queryBuilder().where(ApplicationInfoDao.Properties.AppPage.eq(i)).buildCount().count();
                // With appCount = 5 this fills positions 5, 6 and 7; a page that already has 8
                // rows is skipped.
                for (maxApp = (int) appCount; maxApp < 8; maxApp++) {
                    if (insertList.size() > 0) {
                        matchApp = insertList.get(0);
                        matchApp.setAppPage(i);
                        matchApp.setAppPosition(maxApp);
                        GreenDaoManager.getInstance(context).getSession().getApplicationInfoDao().insertOrReplace(matchApp);
                        insertList.remove(matchApp);
                    } else {
                        break;
                    }
                }
            }
            //已有页的空位不够，剩余的应用添加到新的页
            if (insertList.size() > 0) {
                //新增页数
                maxPage = (int) Math.ceil((float) insertList.size() / 8);
                // The count is reloaded and grown by ceil(remaining / 8) pages, and the remaining
                // apps go after the old last page: with an old count of 3 and 10 apps left, 2
                // pages are added and the apps land on page 3 positions 0 to 7 and page 4
                // positions 0 to 1.
                pageInfo = GreenDaoManager.getInstance(context).getSession().getPageInfoDao().load(0l);
                int oldMaxPage = pageInfo.getCount();
                pageInfo.setCount(pageInfo.getCount() + maxPage);
                GreenDaoManager.getInstance(context).getSession().getPageInfoDao().update(pageInfo);
                int insertSize = insertList.size();
                for (int i = 0; i < insertSize; i++) {
                    matchApp = insertList.get(i);
                    appPage = i / 8;
                    appPosition = i % 8;
                    matchApp.setAppPage(appPage + oldMaxPage);
                    matchApp.setAppPosition(appPosition);
                    GreenDaoManager.getInstance(context).getSession().getApplicationInfoDao().insertOrReplace(matchApp);
                }
            }
        } else if (deleteList.size() > 0) {
            int delSize = deleteList.size();
            for (int i = 0; i < delSize; i++) {
                ApplicationInfo apps = deleteList.get(i);
                List<ApplicationInfo> update = GreenDaoManager.getInstance(context).getSession().getApplicationInfoDao().queryBuilder().where(ApplicationInfoDao.Properties.AppPage.eq(apps.getAppPage()), ApplicationInfoDao.Properties.AppPosition.gt(apps.getAppPosition())).orderAsc(ApplicationInfoDao.Properties.AppPosition).build().list();
                int updSize = update.size();
                for (int j = 0; j < updSize; j++) {
                    ApplicationInfo temp = update.get(j);
                    temp.setAppPosition(temp.getAppPosition() - 1);
                    GreenDaoManager.getInstance(context).getSession().getApplicationInfoDao().update(temp);
                }
                GreenDaoManager.getInstance(context).getSession().getApplicationInfoDao().delete(apps);
            }
        }
        // Final pass closes empty pages. An empty page with rows on later pages pulls every later
        // row back one page; an empty page with nothing after it becomes the new end and the count
        // is cut to its index. Page 0 is never cut, so this pass never sets the count below 1.
        maxPage = pageInfo.getCount();
        for (int i = 0; i < maxPage; i++) {
            List<ApplicationInfo> apps = GreenDaoManager.getInstance(context).getSession().getApplicationInfoDao().queryBuilder().where(ApplicationInfoDao.Properties.AppPage.eq(i)).build().list();
            if (apps.size() == 0) {
                List<ApplicationInfo> updates = GreenDaoManager.getInstance(context).getSession().getApplicationInfoDao().queryBuilder().where(ApplicationInfoDao.Properties.AppPage.gt(i)).build().list();
                if (updates.size() > 0) {
                    int updateSize = updates.size();
                    for (int j = 0; j < updateSize; j++) {
                        ApplicationInfo app = updates.get(j);
                        app.setAppPage(app.getAppPage() - 1);
                    }
                    GreenDaoManager.getInstance(context).getSession().getApplicationInfoDao().updateInTx(updates);
                    // The page pulled down may be empty too: check this index again.
                    i--;
                } else if (i != 0) {
                    //后面没有应用的空页，减少页数（第一页保留）
                    pageInfo.setCount(i);
                    GreenDaoManager.getInstance(context).getSession().getPageInfoDao().update(pageInfo);
                    break;
                }
            }
        }

    }


    /**
     * 获取应用图标的 Drawable
     *
     * @param context
     * @param info
     * @return
     */
    public static Drawable getIconDrawable(Context context, ResolveInfo info) {
        // Returns null only for a null ResolveInfo; otherwise the result is a drawable from the
        // first density that yields one, or the activity's loadIcon result.
        if (info == null) {
            return null;
        }
        PackageManager pManager = context.getPackageManager();
        Drawable iconDrawable = null;
        // From API 15 the icon resource is read through the target package's own context, trying
        // densities from high to low and stopping at the first non-null drawable; older versions
        // go straight to loadIcon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            try {
                Context otherContext = context.createPackageContext(info.activityInfo.packageName, Context.CONTEXT_IGNORE_SECURITY);
                int[] densities;
                // The extra-extra-high density is tried only when both memory figures from
                // SystemUtils exceed 32; otherwise the list starts at extra-high.
                if (SystemUtils.getAllocateMemory(context) > 32 && SystemUtils.getMaxAllocateMemory() > 32) {
                    densities = new int[]{DisplayMetrics.DENSITY_XXHIGH, DisplayMetrics.DENSITY_XHIGH, DisplayMetrics.DENSITY_HIGH, DisplayMetrics.DENSITY_MEDIUM};
                } else {
                    densities = new int[]{DisplayMetrics.DENSITY_XHIGH, DisplayMetrics.DENSITY_HIGH, DisplayMetrics.DENSITY_MEDIUM};
                }
                int densityCount = densities.length;
                for (int i = 0; i < densityCount; i++) {
                    try {
                        int density = densities[i];
                        iconDrawable = otherContext.getResources().getDrawableForDensity(info.getIconResource(), density);
                        if (iconDrawable != null) {
                            break;
                        }
                    } catch (OutOfMemoryError error) {
                        iconDrawable = context.getResources().getDrawable(R.drawable.ic_launcher);
                    } catch (Exception e) {
                        e.printStackTrace();
                        iconDrawable = context.getResources().getDrawable(R.drawable.ic_launcher);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return iconDrawable == null ? info.activityInfo.loadIcon(pManager) : iconDrawable;

    }

    /**
     * 获取packageInfo
     *
     * @param context
     * @param path
     * @return
     */
    public static PackageInfo getPackageInfo(Context context, String path) {
        PackageManager pManager = context.getPackageManager();
        PackageInfo pinfo = null;
        try {
            // Any parse failure leaves pinfo null, which is what callers get for a missing or
            // unreadable archive.
            pinfo = pManager.getPackageArchiveInfo(path, 133);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pinfo;
    }

    /**
     * 获取应用的 ResolveInfo
     *
     * @param context
     * @param packageName
     * @param className
     */
    public static ResolveInfo getResoleInfo(Context context, String packageName, String className) {
        // Resolves one explicit component; returns the first match, or null when nothing matches
        // or the query throws.
        try {
            PackageManager pManager = context.getPackageManager();
            Intent resolveIntent = new Intent();
            resolveIntent.setComponent(new ComponentName(packageName, className));
            List<ResolveInfo> resolveInfos = pManager.queryIntentActivities(resolveIntent, PackageManager.GET_INTENT_FILTERS);
            if (resolveInfos.size() > 0) {
                return resolveInfos.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Lists home-screen activities other than this app's own package; on any failure it returns
     * what was collected so far, possibly an empty list.
     */
    public static ArrayList<ResolveInfo> getSystemHome(Context context) {

        ArrayList<ResolveInfo> resolves = new ArrayList<ResolveInfo>();
        try {

            PackageManager pManager = context.getPackageManager();
            Intent launcher = new Intent(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_HOME);
            List<ResolveInfo> apps = pManager.queryIntentActivities(launcher, PackageManager.MATCH_DEFAULT_ONLY);
            for (int i = 0; i < apps.size(); i++) {
                ResolveInfo info = apps.get(i);
                if (!info.activityInfo.packageName.equals(context.getPackageName())) {
                    resolves.add(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resolves;
    }

    /**
     * 获取安装包文件的包名
     *
     * @param context
     * @param path
     * @return
     */
    public static String getPackageName(Context context, String path) {
        // Returns an empty string for a null path or an archive that cannot be parsed; otherwise
        // the package name declared in the file.
        if (path == null) {
            return "";
        }
        PackageManager pManager = context.getPackageManager();
        PackageInfo pinfo = null;
        try {
            pinfo = pManager.getPackageArchiveInfo(path, 133);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (pinfo == null) {
            return "";
        }
        return pinfo.packageName;
    }

    /**
     * 获取应用的 ResolveInfo
     *
     * @param context
     * @param packageName
     * @return
     */
    public static List<ResolveInfo> getResoleInfo(Context context, String packageName) {
        // Unlike the three-argument overload, this returns every launcher activity of the package,
        // possibly an empty list, and does not catch exceptions.
        PackageManager pManager = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // 只查询该包名下的启动 Activity
        mainIntent.setPackage(packageName);
        return pManager.queryIntentActivities(mainIntent, 0);

    }

    /**
     * 判断应用是否已经安装
     *
     * @param context
     * @param packageName
     * @return
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageInfo packageInfo;
        try {
            // Only NameNotFoundException counts as not installed; any other exception reaches the
            // caller.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }
        return packageInfo != null;
    }

    /**
     * 启动应用
     */
    public static void startAppWithPkgName(Context context, String pkgName) {
        try {
            if (AppUtils.isAppInstalled(context, pkgName)) {
                // The launch intent is the package's default launcher entry; null means the
                // package is installed but has no launchable activity, shown as an "app not found"
                // toast rather than the "not installed" one.
                Intent startAPP = context.getApplicationContext().getPackageManager().getLaunchIntentForPackage(pkgName);
                if (null != startAPP) {
                    context.startActivity(startAPP);
                } else {
                    Toast.makeText(context.getApplicationContext(), "未找到应用", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context.getApplicationContext(), "没有安装应用", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts the exact component with a launcher-style intent. If the first start throws, for
     * example from a context that is not an Activity, it retries once with FLAG_ACTIVITY_NEW_TASK;
     * a failure of that retry propagates to the caller.
     */
    private static void startAppWithComponent(Context context, String packageName, String componentName) {
        ComponentName cn = new ComponentName(packageName, componentName);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(cn);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 通过应用的包名和类名启动应用
     *
     * @param context
     * @param pkgName
     * @param className
     */
    public static void startApp(Context context, String pkgName, String className) {
        try {
            // Class names listed in the start_by_package_apps resource, and empty class names, are
            // launched by package through the default launch intent instead of by component.
            List<String> startByPackageNames = Arrays.asList(context.getResources().getStringArray(R.array.start_by_package_apps));
            if (AppUtils.isAppInstalled(context, pkgName)) {

                if (!TextUtils.isEmpty(className) && !startByPackageNames.contains(className)) {
                    startAppWithComponent(context, pkgName, className);
                } else {
                    startAppWithPkgName(context, pkgName);
                }

            } else {
                Toast.makeText(context, "没有安装应用", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "没有安装应用", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 卸载应用
     *
     * @param context
     * @param packageName
     */
    public static void uninstallApp(Context context, String packageName) {
        try {
            // Starts the system uninstall flow for the package; a failure to start it is only
            // logged.
            Intent uninstallIntent = new Intent();
            uninstallIntent.setAction(Intent.ACTION_DELETE);
            uninstallIntent.setData(Uri.parse("package:" + packageName));// 通过包名的URI连接，启动系统的Package
            context.startActivity(uninstallIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the shortcut grid: match keys are tried in order and each hit is indexed by its slot.
     * The result always has exactly NEED_COUNT entries and replaces every stored AppInfo row.
     * allAppList is changed in place: matched apps are removed from it, and fill entries taken
     * from it get new similarity, icon and index values.
     */
    public static List<AppInfo> getMatchApps(Context context, List<MatchKey> matchKeys, List<AppInfo> allAppList) {
        List<AppInfo> matchApps = new LinkedList<AppInfo>();
        AppInfo tempApp = null;
        MatchKey key = null;
        for (int j = 0; j < matchKeys.size(); j++) {
            key = matchKeys.get(j);
            tempApp = matching(key, allAppList);
            if (null != tempApp) {
                tempApp.setIndex(matchApps.size());
                matchApps.add(tempApp);
            }
            // Stops once NEED_COUNT slots are matched, so later keys are never evaluated.
            if (matchApps.size() >= NEED_COUNT) {
                break;
            }
        }
        // 如果匹配不足需要的数量则选择已安装程序中的默认 Icon
        if (matchApps.size() < NEED_COUNT) {
            // Worked case: 12 matches and 4 apps left in allAppList give defaultCount 6, so those
            // 4 apps fill slots 12 to 15 with the default icon and 2 placeholders fill slots 16
            // and 17.
            int defaultCount = NEED_COUNT - matchApps.size();
            int installedCount = Math.min(defaultCount, allAppList.size());
            for (int i = 0; i < installedCount; i++) {
                tempApp = allAppList.get(i);
                tempApp.setSimilarity(1.0f);
                tempApp.setIconName(DEFAULT_ICON_NAME);
                tempApp.setIndex(matchApps.size());
                matchApps.add(tempApp);
            }

            // 如果依然不足，添加占位的item.
            if (defaultCount > allAppList.size()) {
                defaultCount -= allAppList.size();
                for (int i = 0; i < defaultCount; i++) {
                    // Placeholders carry empty package and class names and the preserve label and
                    // icon.
                    tempApp = new AppInfo();
                    tempApp.setLabel(context.getString(R.string.preserve));
                    tempApp.setPackageName("");
                    tempApp.setClassName("");
                    tempApp.setSimilarity(1.0f);
                    tempApp.setDisplayName(context.getString(R.string.preserve));
                    tempApp.setIconName(PRESERVE_ICON_NAME);
                    tempApp.setIndex(matchApps.size());
                    matchApps.add(tempApp);
                }
            }
        }
        // Delete then batch insert, so the stored grid matches the returned list.
        GreenDaoManager.getInstance(context).getSession().getAppInfoDao().deleteAll();
        GreenDaoManager.getInstance(context).getSession().getAppInfoDao().insertInTx(matchApps);
        return matchApps;
    }

    private static AppInfo matching(MatchKey matchKey, List<AppInfo> allAppList) {
        // A key with both package and class name set is a fixed entry: it is returned as a new
        // AppInfo without searching allAppList and without removing anything from it.
        if (!TextUtils.isEmpty(matchKey.getPackageName()) && !TextUtils.isEmpty(matchKey.getClassName())) {
            AppInfo appInfo = new AppInfo();
            appInfo.setLabel(matchKey.getDisplayName());
            appInfo.setDisplayName(matchKey.getDisplayName());
            appInfo.setIconName(matchKey.getIconName());
            appInfo.setSimilarity(1.0f);
            appInfo.setIsCanEdit(matchKey.isCanEdit());
            appInfo.setPackageName(matchKey.getPackageName());
            appInfo.setClassName(matchKey.getClassName());
            return appInfo;
        }
        // Fuzzy search: maps are keyed by 1 - similarity so an ascending sort puts the best score
        // first. Only scores strictly above THRESHOLD are kept; two apps with exactly the same
        // score share a key and the later one replaces the earlier.
        Map<Float, AppInfo> mAppMap = new HashMap<Float, AppInfo>();

        AppInfo app = null;
        List<String> keys = matchKey.getKeys();
        String tmpKey = "";
        boolean isContinue = false;
        for (int i = 0; i < keys.size(); i++) {
            tmpKey = keys.get(i);
            Map<Float, AppInfo> mKeyMap = new HashMap<Float, AppInfo>();
            isContinue = false;
            for (int j = 0; j < allAppList.size(); j++) {
                app = allAppList.get(j);
                // A similarity of 1 is treated as an exact match: it is recorded, the scan of apps
                // stops, and no further keys are tried.
                float similarity = StringUtils.levenshtein(tmpKey, app.getLabel());
                if (similarity > THRESHOLD) {
                    mKeyMap.put(1f - similarity, app);
                }
                if (similarity == 1) {
                    isContinue = true;
                    break;
                }
            }
            // Each key contributes its best app: scores 0.8 and 0.6 become keys 0.2 and 0.4, so
            // the 0.8 app is kept under 0.2.
            if (mKeyMap.size() > 0) {
                Object[] oKeys = mKeyMap.keySet().toArray();
                Arrays.sort(oKeys);
                mAppMap.put((Float) oKeys[0], mKeyMap.get(oKeys[0]));
                if (isContinue) {
                    break;
                }
            }
        }

        // The best result across all keys wins, its similarity is restored as 1 - key, and it is
        // removed from allAppList so no later match key or fill step can pick it again.
        if (mAppMap.size() > 0) {
            Object[] akeys = mAppMap.keySet().toArray();
            Arrays.sort(akeys);
            AppInfo tmpApp = mAppMap.get(akeys[0]);
            tmpApp.setSimilarity(1.0f - (Float) akeys[0]);
            tmpApp.setDisplayName(matchKey.getDisplayName());
            tmpApp.setIconName(matchKey.getIconName());
            allAppList.remove(tmpApp);
            return tmpApp;
        }
        return null;
    }

    /**
     * With exactly one other home activity it is started directly. Otherwise, including when there
     * is none, candidates are tried in list order and the first that is a system app or carries
     * one of the listed launcher labels is started; if none qualifies, a generic home intent lets
     * the system pick.
     */
    public static void startOriginLauncher(Context context) {
        ArrayList<ResolveInfo> systemHomes = getSystemHome(context);
        if (systemHomes.size() == 1) {
            try {
                ResolveInfo home = systemHomes.get(0);
                startApp(context, home.activityInfo.packageName, home.activityInfo.name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                ResolveInfo home;
                PackageManager packageManager = context.getPackageManager();
                for (int i = 0; i < systemHomes.size(); i++) {
                    home = systemHomes.get(i);

                    if ((packageManager.getPackageInfo(home.activityInfo.packageName, 0).applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) == android.content.pm.ApplicationInfo.FLAG_SYSTEM) {
                        startApp(context, home.activityInfo.packageName, home.activityInfo.name);
                        return;
                    }
                    if (home.activityInfo.loadLabel(packageManager).equals("启动器")) {
                        startApp(context, home.activityInfo.packageName, home.activityInfo.name);
                        return;
                    }
                    if (home.activityInfo.loadLabel(packageManager).equals("Launcher3")) {
                        startApp(context, home.activityInfo.packageName, home.activityInfo.name);
                        return;
                    }
                    if (home.activityInfo.loadLabel(packageManager).equals("Launcher2")) {
                        startApp(context, home.activityInfo.packageName, home.activityInfo.name);
                        return;
                    }
                    if (home.activityInfo.loadLabel(packageManager).equals("Launcher1")) {
                        startApp(context, home.activityInfo.packageName, home.activityInfo.name);
                        return;
                    }
                }
                // NEW_TASK lets this start from a context that is not an Activity.
                Intent launcher = new Intent(Intent.ACTION_MAIN);
                launcher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launcher.addCategory(Intent.CATEGORY_HOME);
                context.startActivity(launcher);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the same home intent as the fallback in startOriginLauncher, bringing the default home
     * screen forward much as the Home key does; with several homes and no default, the system may
     * ask which one to use.
     */
    public static void mockClickHome(Context context) {
        Intent launcher = new Intent(Intent.ACTION_MAIN);
        launcher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launcher.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(launcher);
    }

}
