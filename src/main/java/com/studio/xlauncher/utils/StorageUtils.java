package com.studio.xlauncher.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

/**
 * External storage (SD card) queries.
 */
public class StorageUtils {
    private static final String tag = "StorageUtils";

    /**
     * True when external storage is mounted and has more than the given number of bytes free.
     */
    public static boolean isSdSizeAvailable(Context context, long size) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }
        try {
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long available = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
            return available > size;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
