/*
 * Backs the folder grid with a private copy of a FileInfo list and builds one cell per entry.
 * getView reuses recycled cells through a Holder kept in the tag and chooses the image by entry
 * type. On a mounted storage, folders get an icon and files get a thumbnail from ImagePicker's
 * displayer when one is set. On a USB stick only icons are shown, chosen by whether the entry is a
 * folder.
 */
package com.lwkandroid.imagepicker.ui.grid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lwkandroid.imagepicker.ImagePicker;
import com.lwkandroid.imagepicker.R;
import com.lwkandroid.imagepicker.data.FileInfo;
import com.lwkandroid.imagepicker.utils.IImagePickerDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Cells of ImageDirActivity's folder grid: a folder icon or a picture (thumbnail for pictures on
 * a mounted storage, an icon for pictures on a USB stick), with the entry's name below.
 */
public class DirsAdapter extends BaseAdapter
{
    private final Context mContext;
    private final List<FileInfo> mData = new ArrayList<>();

    public DirsAdapter(Context context)
    {
        mContext = context;
    }

    /**
     * Replaces the contents; call notifyDataSetChanged afterwards.
     */
    public void setData(List<FileInfo> data)
    {
        // The list is copied, so later changes to the caller's list do not reach the grid; null
        // just empties it.
        mData.clear();
        if (data != null)
        {
            mData.addAll(data);
        }
    }

    @Override
    public int getCount()
    {
        return mData.size();
    }

    @Override
    public FileInfo getItem(int position)
    {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the position, so it stays valid only until the data is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Holder holder;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_imagepicker_dirs_item, parent, false);
            holder = new Holder();
            holder.icon = (ImageView) convertView.findViewById(R.id.dir_icon);
            holder.name = (TextView) convertView.findViewById(R.id.dir_name);
            convertView.setTag(holder);
        } else
        {
            holder = (Holder) convertView.getTag();
        }
        FileInfo info = getItem(position);
        // A recycled cell may still have a thumbnail load pending; drop it before reusing the cell.
        Glide.with(mContext).clear(holder.icon);
        // Type 0 reads the File; any other type is treated as a USB entry and reads the UsbFile.
        if (info.getType() == 0)
        {
            File file = info.getFile();
            holder.name.setText(file.getName());
            IImagePickerDisplayer displayer = ImagePicker.getInstance().getDisplayer();
            if (file.isDirectory())
            {
                holder.icon.setImageResource(R.drawable.ic_imagepicker_folder);
            } else if (displayer != null)
            {
                // The same cell dimension serves as width and height, so the request matches the
                // square cell.
                int size = mContext.getResources().getDimensionPixelSize(R.dimen.imagepicker_grid_cell_size);
                displayer.display(mContext, file.getAbsolutePath(), holder.icon, size, size);
            } else
            {
                holder.icon.setImageResource(R.drawable.ic_imagepicker_image);
            }
        } else
        {
            holder.name.setText(info.getUsbFile().getName());
            holder.icon.setImageResource(info.getUsbFile().isDirectory()
                    ? R.drawable.ic_imagepicker_folder : R.drawable.ic_imagepicker_image);
        }
        return convertView;
    }

    /**
     * Child views of one cell, found once at inflation and kept in the cell's tag.
     */
    static class Holder
    {
        ImageView icon;
        TextView name;
    }
}
