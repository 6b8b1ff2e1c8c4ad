/*
 * Feeds a GridView from a list of picture paths plus one leading cell, picking the cell kind for
 * each position from a list of item views. getView asks getItemViewType for the index of the first
 * item view that claims the position. It then lets ImagePickerViewHolder reuse or inflate that
 * view's layout, and binds the item.
 */
package com.lwkandroid.imagepicker.ui.grid.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lwkandroid.imagepicker.base.adapter.IImagePickerItemView;
import com.lwkandroid.imagepicker.base.adapter.ImagePickerViewHolder;
import com.lwkandroid.imagepicker.ui.grid.view.IImageDataView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of the picker grid: cell 0 opens the folder browser (ImageDirItemView), the other cells
 * show the pictures in the data list (ImageContentItemView). Position 0 holds no data, so the
 * data item of position p is data[p - 1].
 */
public class ImageDataAdapter extends BaseAdapter
{
    private final Context mContext;
    private final List<IImagePickerItemView> mItemViews = new ArrayList<>();
    private final List<String> mData = new ArrayList<>();

    public ImageDataAdapter(Context context, IImageDataView viewImpl)
    {
        mContext = context;
        // Order matters: getItemViewType returns the first match, and these indexes double as view
        // type numbers.
        mItemViews.add(new ImageDirItemView(viewImpl));
        mItemViews.add(new ImageContentItemView());
    }

    public void setData(List<String> paths)
    {
        mData.clear();
        if (paths != null)
        {
            mData.addAll(paths);
        }
    }

    @Override
    public int getCount()
    {
        // One extra for the leading cell: with two paths the grid shows three cells, and position
        // 2 maps to data[1].
        return mData.size() + 1;
    }

    @Override
    public Object getItem(int position)
    {
        return position == 0 ? null : mData.get(position - 1);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getViewTypeCount()
    {
        // Both item views count as types, so each returned type lies in 0..1, as BaseAdapter
        // requires.
        return mItemViews.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        Object item = getItem(position);
        for (int i = 0; i < mItemViews.size(); i++)
        {
            if (mItemViews.get(i).isForViewType(item, position))
            {
                return i;
            }
        }
        // When no item view claims a position, the first one is used.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        IImagePickerItemView itemView = mItemViews.get(getItemViewType(position));
        ImagePickerViewHolder holder = ImagePickerViewHolder.get(mContext, convertView, parent,
                itemView.getItemViewLayoutId());
        itemView.setData(holder, getItem(position), position, parent);
        return holder.getConvertView();
    }
}
