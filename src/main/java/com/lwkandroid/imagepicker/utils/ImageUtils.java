package com.lwkandroid.imagepicker.utils;

import android.graphics.BitmapFactory;

import com.github.mjdev.libaums.fs.UsbFile;

import java.io.File;
import java.util.Locale;

/**
 * Decides which files the folder browser lists as pictures.
 */
public class ImageUtils
{
    private static final String tag = "ImageUtils";

    private static final String[] IMAGE_SUFFIXES = {".jpg", ".jpeg", ".png", ".bmp", ".webp"};

    /**
     * A picture file: a non-empty file with a picture suffix whose header decodes to a size.
     */
    public static boolean isValideImage(File file)
    {
        if (file == null || !file.isFile() || file.length() <= 0 || !hasImageSuffix(file.getName()))
        {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    /**
     * A picture on a USB stick: a non-empty file with a picture suffix (reading its header over USB
     * for every entry of a listing would be too slow).
     */
    public static boolean isValideImage(UsbFile file)
    {
        return file != null && !file.isDirectory() && file.getLength() > 0 && hasImageSuffix(file.getName());
    }

    private static boolean hasImageSuffix(String name)
    {
        if (name == null)
        {
            return false;
        }
        String lower = name.toLowerCase(Locale.US);
        for (String suffix : IMAGE_SUFFIXES)
        {
            if (lower.endsWith(suffix))
            {
                return true;
            }
        }
        return false;
    }
}
