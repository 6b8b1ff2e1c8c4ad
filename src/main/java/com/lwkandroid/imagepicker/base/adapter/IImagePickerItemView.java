package com.lwkandroid.imagepicker.base.adapter;

import android.view.ViewGroup;

/**
 * One kind of cell of a picker grid: its layout, which positions it serves and how it binds.
 */
public interface IImagePickerItemView
{
    int getItemViewLayoutId();

    boolean isForViewType(Object item, int position);

    void setData(ImagePickerViewHolder holder, Object item, int position, ViewGroup parent);
}
