package com.lwkandroid.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.lwkandroid.imagepicker.data.ImageBean;
import com.lwkandroid.imagepicker.data.ImagePickType;
import com.lwkandroid.imagepicker.data.ImagePickerCropParams;
import com.lwkandroid.imagepicker.data.ImagePickerOptions;
import com.lwkandroid.imagepicker.ui.grid.view.ImageDataActivity;
import com.lwkandroid.imagepicker.utils.IImagePickerDisplayer;

/**
 * Entry of the picker. The caller sets the options and listeners on the single instance, then
 * startCrop opens the picker grid (ImageDataActivity), which reads them back from here, because
 * the picker screens are also started with bare intents (DiskActivity's back).
 * The picker only opens when isActive(true) was passed; otherwise ToActiveListener is told.
 */
public class ImagePicker
{
    private static final String tag = "ImagePicker";

    private static ImagePicker instance;

    private ImagePickerOptions options = new ImagePickerOptions();
    private IImagePickerDisplayer displayer;
    private boolean active;
    private String originPath;
    private ToActiveListener toActiveListener;
    private OnResultListener onResultListener;

    private ImagePicker()
    {
    }

    public static synchronized ImagePicker getInstance()
    {
        if (instance == null)
        {
            instance = new ImagePicker();
        }
        return instance;
    }

    /**
     * Whether the device is activated; the custom picture editor only opens when it is.
     */
    public ImagePicker isActive(boolean active)
    {
        this.active = active;
        return this;
    }

    public boolean isActive()
    {
        return active;
    }

    public ImagePicker needGuideLine(boolean needGuideLine)
    {
        options.setNeedGuideLine(needGuideLine);
        return this;
    }

    public ImagePicker pickType(ImagePickType type)
    {
        options.setType(type);
        return this;
    }

    public ImagePicker maxNum(int maxNum)
    {
        options.setMaxNum(maxNum);
        return this;
    }

    public ImagePicker needCamera(boolean needCamera)
    {
        options.setNeedCamera(needCamera);
        return this;
    }

    /**
     * Folder the cropped pictures are written to.
     */
    public ImagePicker cachePath(String cachePath)
    {
        options.setCachePath(cachePath);
        return this;
    }

    public ImagePicker doCrop(ImagePickerCropParams cropParams)
    {
        options.setCropParams(cropParams);
        return this;
    }

    public ImagePicker displayer(IImagePickerDisplayer displayer)
    {
        this.displayer = displayer;
        return this;
    }

    public ImagePicker setToActivelistener(ToActiveListener listener)
    {
        this.toActiveListener = listener;
        return this;
    }

    public ImagePicker setOnResultListener(OnResultListener listener)
    {
        this.onResultListener = listener;
        return this;
    }

    /**
     * Opens the picker to choose a picture and crop it. originPath is the picture last cropped
     * (may be empty); the grid offers it again so it can be re-cropped.
     */
    public void startCrop(Activity activity, String originPath)
    {
        if (!active)
        {
            Log.i(tag, "未激活，不能自定义屏保图片");
            if (toActiveListener != null)
            {
                toActiveListener.toActive();
            }
            return;
        }
        this.originPath = originPath;
        activity.startActivity(new Intent(activity, ImageDataActivity.class));
    }

    public ImagePickerOptions getOptions()
    {
        return options;
    }

    public IImagePickerDisplayer getDisplayer()
    {
        return displayer;
    }

    public String getOriginPath()
    {
        return originPath;
    }

    /**
     * Hands the crop result to the caller's listener, once; the listener is dropped afterwards so
     * the picker holds no reference to the calling screen.
     */
    public void onResult(ImageBean bean)
    {
        Log.i(tag, "裁剪结果: " + bean);
        OnResultListener listener = onResultListener;
        onResultListener = null;
        toActiveListener = null;
        if (listener != null)
        {
            listener.onResult(bean);
        }
    }

    public interface ToActiveListener
    {
        void toActive();
    }

    public interface OnResultListener
    {
        void onResult(ImageBean bean);
    }
}
