/*
 * Loads the chosen picture at a bounded size, lets the user frame it in CropView, and saves the
 * framed part. initData reads the path from the intent and the ratio from ImagePicker's shared
 * options, and it finishes at once if the picture cannot be decoded. saveCrop later reads the same
 * options for the output size and folder, so they must not change while this screen is open. The
 * caller gets the result through onActivityResult.
 */
package com.lwkandroid.imagepicker.ui.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.lwkandroid.imagepicker.ImagePicker;
import com.lwkandroid.imagepicker.R;
import com.lwkandroid.imagepicker.base.activity.ImagePickerBaseActivity;
import com.lwkandroid.imagepicker.data.ImagePickerCropParams;
import com.lwkandroid.imagepicker.data.ImagePickerOptions;
import com.lwkandroid.imagepicker.widget.view.CropView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The crop step: shows the picture "originPath" under a frame with the ratio of ImagePicker's
 * crop params; "done" cuts the frame, scales it to the output size, writes it as JPEG into the
 * cache folder and returns RESULT_OK with "imagePath" and "originPath".
 */
public class ImageCropActivity extends ImagePickerBaseActivity
{
    private static final String tag = "ImageCropActivity";

    public static final String EXTRA_ORIGIN_PATH = "originPath";
    public static final String EXTRA_IMAGE_PATH = "imagePath";
    /**
     * Longest side the picture is decoded at; larger pictures are sampled down.
     */
    private static final int MAX_DECODE_SIZE = 2048;

    private CropView mCropView;
    private String mOriginPath;

    @Override
    protected int getContentViewResId()
    {
        return R.layout.activity_image_crop;
    }

    @Override
    protected void initUI(View rootView)
    {
        mCropView = (CropView) rootView.findViewById(R.id.crop_view);
        addClick(R.id.back);
        addClick(R.id.crop_done);
    }

    @Override
    protected void initData()
    {
        mOriginPath = getIntent().getStringExtra(EXTRA_ORIGIN_PATH);
        ImagePickerOptions options = ImagePicker.getInstance().getOptions();
        ImagePickerCropParams params = options.getCropParams();
        // An empty path is not decoded at all and takes the same failure path as a file that
        // cannot be decoded.
        Bitmap bitmap = TextUtils.isEmpty(mOriginPath) ? null : decodeSampled(mOriginPath);
        if (bitmap == null)
        {
            Log.e(tag, "图片无法解码: " + mOriginPath);
            Toast.makeText(this, R.string.imagepicker_crop_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mCropView.setNeedGuideLine(options.isNeedGuideLine());
        // Without crop params the ratio passed is 0:0.
        mCropView.setBitmap(bitmap, params != null ? params.getAspectX() : 0, params != null ? params.getAspectY() : 0);
    }

    @Override
    protected void onClick(View v, int resId)
    {
        if (resId == R.id.back)
        {
            setResult(RESULT_CANCELED);
            finish();
        } else if (resId == R.id.crop_done)
        {
            String imagePath = saveCrop();
            // On failure the screen stays open, so the user can try again or go back.
            if (imagePath == null)
            {
                Toast.makeText(this, R.string.imagepicker_crop_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent data = new Intent();
            data.putExtra(EXTRA_IMAGE_PATH, imagePath);
            data.putExtra(EXTRA_ORIGIN_PATH, mOriginPath);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onTouch(View v, int resId, MotionEvent event)
    {

    }

    /**
     * Cuts the frame, scales it to the output size and writes it; returns the file's path or null.
     */
    private String saveCrop()
    {
        Bitmap source = mCropView.getBitmap();
        Rect rect = mCropView.getCropRect();
        if (source == null || rect == null)
        {
            return null;
        }
        Bitmap cropped = Bitmap.createBitmap(source, rect.left, rect.top, rect.width(), rect.height());
        ImagePickerCropParams params = ImagePicker.getInstance().getOptions().getCropParams();
        // Scaling happens only when both output sides are positive; otherwise the cut keeps its
        // own pixel size.
        if (params != null && params.getOutputX() > 0 && params.getOutputY() > 0)
        {
            Bitmap scaled = Bitmap.createScaledBitmap(cropped, params.getOutputX(), params.getOutputY(), true);
            // The unscaled cut is freed once a separate scaled copy exists, but not when it is the
            // shown picture itself.
            if (scaled != cropped && cropped != source)
            {
                cropped.recycle();
            }
            cropped = scaled;
        }
        String cachePath = ImagePicker.getInstance().getOptions().getCachePath();
        File dir = TextUtils.isEmpty(cachePath) ? getExternalCacheDir() : new File(cachePath);
        // An existing folder is used as it is; otherwise it is created, and if creation fails the
        // save ends with null.
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs()))
        {
            Log.e(tag, "无法创建目录: " + dir);
            return null;
        }
        // The name carries the current time in milliseconds, so crops made at different moments
        // get different files.
        File outFile = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(outFile);
            // Writes JPEG at quality 90. When compress reports failure, the partly written file is
            // removed and null is returned, and the finally block still closes the stream and
            // frees the bitmap.
            if (!cropped.compress(Bitmap.CompressFormat.JPEG, 90, fos))
            {
                outFile.delete();
                return null;
            }
            fos.flush();
            Log.i(tag, "裁剪图片已保存: " + outFile.getAbsolutePath());
            return outFile.getAbsolutePath();
        } catch (IOException e)
        {
            e.printStackTrace();
            return null;
        } finally
        {
            if (fos != null)
            {
                try
                {
                    fos.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            // createBitmap may hand back the shown picture itself when the frame covers all of it.
            if (cropped != source)
            {
                cropped.recycle();
            }
        }
    }

    /**
     * Decodes the file twice: first only its bounds, to pick a power-of-two sample size, then the
     * pixels. For a 5000x3000 picture, 5000/1 and 5000/2 both exceed 2048 but 5000/4 = 1250 does
     * not, so sample is 4 and the bitmap is about 1250x750.
     */
    private static Bitmap decodeSampled(String path)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Non-positive bounds mean the file is missing or the decoder cannot read it.
        if (options.outWidth <= 0 || options.outHeight <= 0)
        {
            return null;
        }
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_DECODE_SIZE)
        {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
