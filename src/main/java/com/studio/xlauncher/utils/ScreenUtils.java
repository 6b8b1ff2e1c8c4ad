package com.studio.xlauncher.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

/**
 * 屏幕尺寸工具。
 */
public class ScreenUtils {

    private static final String tag = "ScreenUtils";

    /**
     * Width over height above this counts as a long (stretched) screen, e.g. 1280x480.
     */
    private static final float LONG_SCREEN_RATIO = 1.9f;

    /**
     * Real size of the whole screen, system bars included (API 17+), else the app area.
     */
    private static DisplayMetrics getRealMetrics(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealMetrics(dm);
        } else {
            display.getMetrics(dm);
        }
        return dm;
    }

    /**
     * {width px, height px, densityDpi, smallest width dp}.
     */
    public static int[] getWindowVary(Activity activity) {
        DisplayMetrics dm = getRealMetrics(activity);
        int sw = activity.getResources().getConfiguration().smallestScreenWidthDp;
        return new int[]{dm.widthPixels, dm.heightPixels, dm.densityDpi, sw};
    }

    public static int getScreenRealHeight(Activity activity) {
        return getRealMetrics(activity).heightPixels;
    }

    public static int getScreenWidth(Activity activity) {
        return getRealMetrics(activity).widthPixels;
    }

    /**
     * {width, height} of the window's decor view; before the first layout, the real screen size.
     */
    public static int[] getDrawingRect(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Rect rect = new Rect();
        decor.getDrawingRect(rect);
        if (rect.width() > 0 && rect.height() > 0) {
            return new int[]{rect.width(), rect.height()};
        }
        DisplayMetrics dm = getRealMetrics(activity);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static boolean isLongScreen(Context context) {
        DisplayMetrics dm = getRealMetrics(context);
        int w = Math.max(dm.widthPixels, dm.heightPixels);
        int h = Math.max(1, Math.min(dm.widthPixels, dm.heightPixels));
        return (w * 1.0f) / h > LONG_SCREEN_RATIO;
    }
}
