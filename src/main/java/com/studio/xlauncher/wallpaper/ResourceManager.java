/*
 * Resolves theme resources by name from one Resources object and package, turning each name into
 * an id with getIdentifier and a fixed resource type, then fetching a drawable, bitmap, string,
 * integer, layout, color, color list or raw text. Most lookups first run the name through
 * appendSuffix, so one package can hold several styles of the same resource side by side. The
 * width-based and compressed bitmap lookups use the name unchanged. Failures are printed and
 * turned into null, or into 0 for integers and colors.
 */
package com.studio.xlauncher.wallpaper;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.studio.xlauncher.utils.IOUtils;
import com.studio.xlauncher.utils.ImageUtils;

import java.io.InputStream;

public class ResourceManager {

    private Context mContext;
    /**
     * All ids are looked up in and read from this object, which may be built over an external
     * theme archive rather than the app itself.
     */
    private Resources mResources;
    /**
     * Passed to every getIdentifier call; if it does not match the package the resources came
     * from, the id is 0 and the fetch throws NotFoundException.
     */
    private String mPluginPackageName;

    private String mSuffix;// 样式区分后缀

    private final static String DEFTYPE_DRAWABLE = "drawable";
    private final static String DEFTYPE_STRING = "string";
    private final static String DEFTYPE_INTEGER = "integer";
    private final static String DEFTYPE_LAYOUT = "layout";
    private final static String DEFTYPE_COLOR = "color";
    private final static String DEFTYPE_RAW = "raw";
    private final static String DEFTYPE_ID = "id";

    public ResourceManager(Context context, Resources resources, String packageName, String suffix) {
        mContext = context;
        mResources = resources;
        mPluginPackageName = packageName;
        // A null suffix is stored as "", which appendSuffix treats as no suffix.
        mSuffix = suffix == null ? "" : suffix;
    }

    public Drawable getDrawableByName(String resName) {
        try {
            resName = appendSuffix(resName);
            // An unknown name gives id 0, and getDrawable(0) throws; the broad Exception catch
            // turns that into null.
            return mResources.getDrawable(mResources.getIdentifier(resName, DEFTYPE_DRAWABLE, mPluginPackageName));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Bitmap getBitmapByName(String resName) {

        try {
            resName = appendSuffix(resName);
            int id = mResources.getIdentifier(resName, DEFTYPE_DRAWABLE, mPluginPackageName);
            // Any exception from the lookup or from the ImageUtils conversion also ends in null.
            return ImageUtils.drawable2Bitmap(mResources.getDrawable(id));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Bitmap getBitmapByName(String resName , int bmpWidth) {
        try {
            // The name is used without the suffix, and the width is passed on to
            // ImageUtils.getBitmap with the same Resources the id came from.
            int id = mResources.getIdentifier(resName, DEFTYPE_DRAWABLE, mPluginPackageName);
            return ImageUtils.getBitmap(mContext, mResources, id, bmpWidth);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Also skips the suffix. The bitmap is decoded from mResources, where the id was looked up.
     */
    public Bitmap getCompressBitmapByName(String resName, int size) {
        try {
            int id = mResources.getIdentifier(resName, DEFTYPE_DRAWABLE, mPluginPackageName);
            return ImageUtils.compressImage(BitmapFactory.decodeResource(mResources, id), size);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getStringByName(String resName) {
        String result = null;
        try {
            resName = appendSuffix(resName);
            // Only NotFoundException is caught here, so other runtime exceptions reach the caller,
            // unlike the drawable methods.
            result = mResources.getString(mResources.getIdentifier(resName, DEFTYPE_STRING, mPluginPackageName));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    public int getIntegerByName(String resName) {
        int result = 0;
        try {
            resName = appendSuffix(resName);
            // A missing integer returns 0, which the caller cannot tell apart from a real 0.
            result = mResources.getInteger(mResources.getIdentifier(resName, DEFTYPE_INTEGER, mPluginPackageName));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    public XmlResourceParser getLayoutByName(String resName) {
        XmlResourceParser result = null;
        try {
            resName = appendSuffix(resName);
            // The returned parser is open; the caller should close it when done.
            result = mResources.getLayout(mResources.getIdentifier(resName, DEFTYPE_LAYOUT, mPluginPackageName));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    public int getColor(String resName) throws Resources.NotFoundException {
        int result = 0;
        try {
            resName = appendSuffix(resName);
            // Colors and color state lists share the "color" type; a missing color returns 0,
            // which is fully transparent as an ARGB int.
            result = mResources.getColor(mResources.getIdentifier(resName, DEFTYPE_COLOR, mPluginPackageName));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    public ColorStateList getColorStateList(String resName) {
        ColorStateList result = null;
        try {
            resName = appendSuffix(resName);
            result = mResources.getColorStateList(mResources.getIdentifier(resName, DEFTYPE_COLOR, mPluginPackageName));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getRawStringByName(String resName) {
        String result = null;
        try {
            resName = appendSuffix(resName);
            InputStream inputStream = mResources.openRawResource(mResources.getIdentifier(resName, DEFTYPE_RAW, mPluginPackageName));
            // The whole raw resource is read into one String; ThemeConfigManager reads the
            // theme_info JSON this way.
            result = IOUtils.convertStreamToString(inputStream);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * With suffix "dark", "icon_bg" becomes "icon_bg_dark"; with an empty suffix the name is
     * returned unchanged.
     */
    private String appendSuffix(String resource) {
        if (!TextUtils.isEmpty(mSuffix)) {
            return resource + "_" + mSuffix;
        }
        return resource;
    }
}
