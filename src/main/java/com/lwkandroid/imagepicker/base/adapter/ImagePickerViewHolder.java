/*
 * Wraps one inflated grid cell and caches lookups of its child views. get reuses the holder kept
 * in a recycled cell's tag only when that cell was inflated from the requested layout; otherwise
 * it inflates a new one. The adapter then binds data through findView and returns getConvertView.
 */
package com.lwkandroid.imagepicker.base.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holder of one grid cell, kept in the cell's tag; looks child views up once and caches them.
 */
public class ImagePickerViewHolder
{
    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;
    private final int mLayoutId;

    private ImagePickerViewHolder(Context context, ViewGroup parent, int layoutId)
    {
        mLayoutId = layoutId;
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag is how get finds this holder again when the list hands the cell back for reuse.
        mConvertView.setTag(this);
    }

    /**
     * Reuses convertView's holder when it was inflated from the same layout, else inflates anew.
     */
    public static ImagePickerViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId)
    {
        if (convertView != null && convertView.getTag() instanceof ImagePickerViewHolder)
        {
            ImagePickerViewHolder holder = (ImagePickerViewHolder) convertView.getTag();
            // A cell inflated from another layout cannot be rebound, so it falls through to a
            // fresh inflation.
            if (holder.mLayoutId == layoutId)
            {
                return holder;
            }
        }
        return new ImagePickerViewHolder(context, parent, layoutId);
    }

    public View getConvertView()
    {
        return mConvertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int viewId)
    {
        View view = mViews.get(viewId);
        // A miss stores null, which SparseArray.get reports as absent, so a missing id is searched
        // again on the next call.
        if (view == null)
        {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public void setClickListener(int viewId, View.OnClickListener listener)
    {
        View view = findView(viewId);
        if (view != null)
        {
            view.setOnClickListener(listener);
        }
    }
}
