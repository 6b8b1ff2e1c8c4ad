/*
 * Binds a picture path into a grid cell through ImagePicker's displayer at the grid cell's size.
 * It falls back to a placeholder icon when no displayer is set or the item is not a path.
 */
package com.lwkandroid.imagepicker.ui.grid.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.lwkandroid.imagepicker.ImagePicker;
import com.lwkandroid.imagepicker.R;
import com.lwkandroid.imagepicker.base.adapter.IImagePickerItemView;
import com.lwkandroid.imagepicker.base.adapter.ImagePickerViewHolder;
import com.lwkandroid.imagepicker.utils.IImagePickerDisplayer;

/**
 * Picture cell of the picker grid (every position after the folder cell); the item is the
 * picture's path.
 */
public class ImageContentItemView implements IImagePickerItemView
{
    @Override
    public int getItemViewLayoutId()
    {
        return R.layout.layout_imagepicker_image;
    }

    @Override
    public boolean isForViewType(Object item, int position)
    {
        // Decides by position alone; the item is not looked at, and position 0 never matches.
        return position > 0;
    }

    @Override
    public void setData(ImagePickerViewHolder holder, Object item, int position, ViewGroup parent)
    {
        ImageView imageView = holder.findView(R.id.iv_imagepicker_content);
        IImagePickerDisplayer displayer = ImagePicker.getInstance().getDisplayer();
        if (displayer != null && item instanceof String)
        {
            // The same dimension serves as width and height, giving a square request.
            int size = parent.getResources().getDimensionPixelSize(R.dimen.imagepicker_grid_cell_size);
            displayer.display(parent.getContext(), (String) item, imageView, size, size);
        } else
        {
            imageView.setImageResource(R.drawable.ic_imagepicker_image);
        }
    }
}
