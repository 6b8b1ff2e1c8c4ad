/*
 * Supplies the grid's first cell, a directory-picker button, and forwards its clicks to the data
 * view so the view can start directory selection.
 */
package com.lwkandroid.imagepicker.ui.grid.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.lwkandroid.imagepicker.R;
import com.lwkandroid.imagepicker.base.adapter.IImagePickerItemView;
import com.lwkandroid.imagepicker.base.adapter.ImagePickerViewHolder;
import com.lwkandroid.imagepicker.ui.grid.view.IImageDataView;

public class ImageDirItemView implements IImagePickerItemView
{
    private IImageDataView mViewImpl;

    public ImageDirItemView(IImageDataView viewImpl)
    {
        mViewImpl = viewImpl;
    }

    @Override
    public int getItemViewLayoutId()
    {
        return R.layout.layout_imagepicker_dir;
    }

    @Override
    public boolean isForViewType(Object item, int position)
    {
        // Only position 0 matches, whatever the item, so this layout always fills the first slot
        // and never any later one.
        return position == 0;
    }

    @Override
    public void setData(ImagePickerViewHolder holder, Object o, int position, ViewGroup parent)
    {
        // The view is held only to route the click; this cell binds no data from the item.
        holder.setClickListener(R.id.open_dir_select, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mViewImpl.startDirSelect();
            }
        });
    }
}
