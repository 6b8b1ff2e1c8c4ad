package com.studio.xlauncher.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.studio.xlauncher.Constant;
import com.studio.xlauncher.entity.LocalTheme;
import com.studio.xlauncher.entity.Theme;
import com.studio.xlauncher.theme.ThemeStatus;
import com.studio.xlauncher.wallpaper.ThemeConfigManager;

import java.io.File;

/**
 * State of an online theme as the theme screens show it: ThemeStatus.STATUS_USING (-5) when its
 * plugin file is the theme in use, FileDownloadStatus.completed (-3) when the plugin file is on
 * disk, otherwise the FileDownloader status of its download (0 when none is known).
 */
public class ThemeUtils {

    private static final String tag = "ThemeUtils";

    /**
     * The plugin of an online theme is Constant.PLUGIN_DIR + xt_filename; the theme in use is the
     * one saved in the app's private "theme.xui".
     */
    public static int getThemeStatus(Context context, Theme theme) {
        return getThemeStatus(context, Constant.PLUGIN_DIR + theme.getXt_filename(), theme.getXt_url());
    }

    /**
     * Same as above, with the wallpaper id of the theme in use already known.
     */
    public static int getThemeStatus(Context context, Theme theme, int curThemeId) {
        String path = Constant.PLUGIN_DIR + theme.getXt_filename();
        if (new File(path).exists()) {
            return isUsing(context, path, curThemeId) ? ThemeStatus.STATUS_USING : FileDownloadStatus.completed;
        }
        return getDownloadStatus(theme.getXt_url(), path);
    }

    /**
     * Status of the plugin at targetFilePath downloaded from url.
     */
    public static int getThemeStatus(Context context, String targetFilePath, String url) {
        if (!TextUtils.isEmpty(targetFilePath) && new File(targetFilePath).exists()) {
            return isUsing(context, targetFilePath, getCurThemeId(context)) ? ThemeStatus.STATUS_USING : FileDownloadStatus.completed;
        }
        return getDownloadStatus(url, targetFilePath);
    }

    /**
     * Wallpaper id of the theme in use; 0 (the built-in theme) when none is saved.
     */
    private static int getCurThemeId(Context context) {
        String themeEntityFile = context.getFileStreamPath(Constant.THEME_DATA_FILE_NAME).getAbsolutePath();
        LocalTheme themeEntity = ThemeConfigManager.getThemeEntity(context.getApplicationContext(), themeEntityFile);
        return themeEntity == null ? 0 : themeEntity.getWallpaper_id();
    }

    /**
     * A file that is no plugin package, or a plugin without a readable theme_info, is never the
     * one in use.
     */
    private static boolean isUsing(Context context, String pluginPath, int curThemeId) {
        if (TextUtils.isEmpty(AppUtils.getPackageName(context, pluginPath))) {
            return false;
        }
        LocalTheme entity = ThemeConfigManager.getThemeEntity(context.getApplicationContext(), pluginPath);
        return entity != null && entity.getWallpaper_id() == curThemeId;
    }

    /**
     * The plugin file is absent here, so a "completed" left over from an earlier download (file
     * deleted since) counts as not downloaded.
     */
    private static int getDownloadStatus(String url, String path) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
            return FileDownloadStatus.INVALID_STATUS;
        }
        int status;
        try {
            status = FileDownloader.getImpl().getStatus(url, path);
        } catch (RuntimeException e) {
            Log.e(tag, "获取下载状态失败: " + e.getMessage());
            return FileDownloadStatus.INVALID_STATUS;
        }
        if (status == FileDownloadStatus.completed) {
            return FileDownloadStatus.INVALID_STATUS;
        }
        return status;
    }
}
