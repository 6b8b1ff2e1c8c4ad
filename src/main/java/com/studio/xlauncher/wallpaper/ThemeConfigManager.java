/*
 * Keeps one app-wide manager that decides where theme resources come from and hands out
 * ResourceManager objects for them. loadConfigFile looks for a "theme.xui" archive in the app's
 * private files; if it exists and the package info read from it matches the package name taken
 * from it, a Resources object is built over it through the non-public AssetManager.addAssetPath,
 * called by reflection, otherwise the app's own resources are used. getResourceManager falls back
 * to the app's resources if nothing has been loaded. Static helpers build a one-off
 * ResourceManager for any archive path and parse its theme_info text into a LocalTheme.
 */
package com.studio.xlauncher.wallpaper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.studio.xlauncher.entity.LocalTheme;
import com.studio.xlauncher.utils.AppUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 主题配置管理器
 */
public class ThemeConfigManager {

    private Context mContext;
    /**
     * Created lazily and kept for the process, holding the first Context passed in.
     */
    private static ThemeConfigManager sInstance;

    private Resources mResources;
    private ResourceManager mResourceManager;


    /**
     * Once the instance exists, the context argument of later calls is ignored.
     */
    public static ThemeConfigManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ThemeConfigManager(context);
        }
        return sInstance;
    }

    private ThemeConfigManager(Context context) {
        mContext = context;
    }

    public void loadConfigFile() {
        // getFileStreamPath only builds the path inside the app's files directory; the file may
        // not exist.
        String filePath = mContext.getFileStreamPath("theme.xui").getAbsolutePath();
        String packageName = AppUtils.getPackageName(mContext, filePath);
        // Validation fails if the path or package name is empty, the file is missing, or the
        // archive's own package name differs.
        boolean isDefault = !validPluginParams(mContext, filePath, packageName);
        // A null path sends loadPlugin to the app's own resources, paired with the app's package
        // name so getIdentifier can find names there.
        filePath = isDefault ? null : filePath;
        packageName = isDefault ? mContext.getPackageName() : packageName;
        try {
            // The suffix is always empty here, so names are looked up without a suffix.
            loadPlugin(filePath, packageName, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadPlugin(String dexName, String packageName, String suffix) throws Exception {
        // An empty path means no archive, so the app's own resources are used.
        if (TextUtils.isEmpty(dexName)) {
            mResources = mContext.getResources();
            mResourceManager = new ResourceManager(mContext, mResources, packageName, suffix);
        } else {
            AssetManager am = AssetManager.class.newInstance();
            Method method = am.getClass().getMethod("addAssetPath", String.class);
            method.invoke(am, dexName);
            Resources hostResources = mContext.getResources();
            // The host's display metrics and configuration are reused so density and locale
            // qualifiers in the archive resolve as they do for the app.
            mResources = new Resources(am, hostResources.getDisplayMetrics(), hostResources.getConfiguration());
            mResourceManager = new ResourceManager(mContext, mResources, packageName, suffix);
        }
    }

    public ResourceManager getResourceManager() {
        if (mResourceManager == null) {
            // Used when loadConfigFile has not run or has not set a manager.
            mResourceManager = new ResourceManager(mContext, mContext.getResources(), mContext.getPackageName(), "");
        }
        return mResourceManager;
    }

    public ResourceManager getLocalResourceManager(){
        // Always a new manager over the app's own resources, ignoring any loaded theme.
        return new ResourceManager(mContext, mContext.getResources(), mContext.getPackageName(), "");
    }

    private boolean validPluginParams(Context context, String archiveFilePath, String pname) {
        if (TextUtils.isEmpty(archiveFilePath) || TextUtils.isEmpty(pname)) {
            return false;
        }
        File file = new File(archiveFilePath);
        if (!file.exists()) {
            return false;
        }
        PackageInfo pkgInfo = getPackageInfo(context, archiveFilePath);
        // getPackageArchiveInfo gives null for an archive it cannot parse, which counts as
        // invalid.
        if (pkgInfo == null || !pkgInfo.packageName.equals(pname)) {
            return false;
        }
        return true;
    }

    private PackageInfo getPackageInfo(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        return pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
    }

    /**
     * 给一个View树设置皮肤
     */
    public void apply(Context activity, View view) {
        List<SkinView> skinViews = SkinAttrSupport.getSkinViews(view);
        // A null list returns without posting the event; an empty list still posts it.
        if (skinViews == null) {
            return;
        }
        for (SkinView si : skinViews) {
            si.apply(activity);
        }

        // The event is a plain String, so subscribers receive it through a String-typed handler.
        EventBus.getDefault().post("notice_plugin_load_finish");
    }


    public static ResourceManager getPluginResource(String pluginPath, String packageName, Context context) {

        // Calling getInstance here may create the singleton with this context; an invalid plugin
        // falls back to the app's resources and package.
        if (!getInstance(context).validPluginParams(context, pluginPath, packageName)) {
            return new ResourceManager(context, context.getResources(), context.getPackageName(), "");
        }

        AssetManager asset = null;
        try {
            asset = AssetManager.class.newInstance();
            Method method = asset.getClass().getMethod("addAssetPath", String.class);
            method.invoke(asset, pluginPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Resources hostResources = context.getResources();
        Resources pluginResources = new Resources(asset, hostResources.getDisplayMetrics(), hostResources.getConfiguration());
        return new ResourceManager(context, pluginResources, packageName, "");
    }

    public static LocalTheme getThemeEntity(Context context, String themePath) {

        // A missing file returns null before any package or resource lookup.
        if (!new File(themePath).exists()) {
            return null;
        }
        // The package name comes from the archive itself, so the check in getPluginResource
        // compares it against the archive's package info.
        String packageName = AppUtils.getPackageName(context, themePath);
        ResourceManager resource = ThemeConfigManager.getPluginResource(themePath, packageName, context);

        String themeStr = resource.getRawStringByName("theme_info");
        // If theme_info is missing, themeStr is null and Gson returns null for it.
        return new Gson().fromJson(themeStr, LocalTheme.class);
    }

}
