/*
 * Implements the picker's image-display interface with Glide. It loads a local file path into the
 * given ImageView, centre-cropped, and caps the decoded size when both limits are given.
 */
package com.lwkandroid.imagepicker.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Displayer backed by Glide: decodes the file at no more than maxWidth x maxHeight, centre-cropped.
 */
public class GlideImagePickerDisplayer implements IImagePickerDisplayer
{
    private static final String tag = "GlideImagePickerDisplayer";

    @Override
    public void display(Context context, String path, ImageView imageView, int maxWidth, int maxHeight)
    {
        RequestOptions options = new RequestOptions().centerCrop();
        // The size override is set only when both limits are positive. With zero or negative
        // values, no override is applied and Glide sizes the request by itself.
        if (maxWidth > 0 && maxHeight > 0)
        {
            options = options.override(maxWidth, maxHeight);
        }
        Glide.with(context).load(new File(path)).apply(options).into(imageView);
    }
}
