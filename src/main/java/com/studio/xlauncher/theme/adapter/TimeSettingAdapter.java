/*
 * Lists timeout choices held in an int array, one row per value, and highlights the row whose
 * index equals checkPosition. There is no click handling, and setCheckPosition does not redraw, so
 * a new highlight appears only when the rows are next bound.
 */
package com.studio.xlauncher.theme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.studio.xlauncher.R;

public class TimeSettingAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Values shown with a seconds suffix in getView; -1 stands for the never option.
     */
    private int[] list;
    private int checkPosition = -1;

    public TimeSettingAdapter(Context context, int[] list) {
        mContext = context;
        this.list = list;
    }

    public void setCheckPosition(int checkPosition) {
        this.checkPosition = checkPosition;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.length;
    }

    @Override
    public Object getItem(int position) {
        // Autoboxes the int; returns null only when no array was given.
        return list == null ? null : list[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with a null parent, so layout parameters on the row's root element are not
            // applied.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_time, null);
            viewHolder.time = (TextView) view.findViewById(R.id.time);
            viewHolder.itemLayout = view.findViewById(R.id.item_layout);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // -1 is the sentinel for never; any other value, e.g. 30, shows as 30 followed by the
        // seconds suffix.
        if (list[position] != -1) {
            viewHolder.time.setText(list[position] + "秒");
        } else {
            viewHolder.time.setText("永不");
        }
        // Set both ways, because recycled rows keep the previous row's selection.
        if (position != checkPosition) {
            viewHolder.itemLayout.setSelected(false);
        } else {
            viewHolder.itemLayout.setSelected(true);
        }
        return view;
    }

    class ViewHolder {
        TextView time;
        View itemLayout;
    }

}
