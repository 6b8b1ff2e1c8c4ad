package com.lwkandroid.imagepicker.utils;

import android.content.Context;
import android.widget.ImageView;

/**
 * Loads a local picture into an ImageView for the picker's grids.
 */
public interface IImagePickerDisplayer
{
    void display(Context context, String path, ImageView imageView, int maxWidth, int maxHeight);
}
