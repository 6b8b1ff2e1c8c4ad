/*
 * Shows a fixed list of title strings as selectable rows and keeps one checked row. The list is
 * given to the constructor and never replaced. getView binds each title and installs a click
 * handler that moves the check, redraws, and reports the position to the listener if one has been
 * set.
 */
package com.studio.xlauncher.theme.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.studio.xlauncher.R;

import java.util.List;

public class ThemeSettingAdapter extends BaseAdapter {

    /**
     * -1 means no row is checked yet.
     */
    private int checkPosition = -1;

    private List<String> titles;

    private OnItemClickListener listener;

    public ThemeSettingAdapter(List<String> titles) {
        this.titles = titles;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // The constructor's list must be non-null, since size is called on it directly.
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting, parent, false);
            viewHolder.title = (TextView) view.findViewById(R.id.title);
            viewHolder.frame_item = view.findViewById(R.id.frame_item);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }


        // Set both ways, because recycled rows keep the selected state of their previous position.
        if (position != checkPosition) {
            viewHolder.frame_item.setSelected(false);
        } else {
            viewHolder.frame_item.setSelected(true);
        }

        String title = titles.get(position);
        viewHolder.title.setText(title);
        viewHolder.frame_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A repeat click on the checked row returns early, so the listener is not called
                // again.
                if (checkPosition == position) {
                    return;
                }
                v.setSelected(true);
                checkPosition = position;
                // Redrawing lets getView clear the selection of the row that was checked before.
                notifyDataSetChanged();
                // The listener receives null as the view argument; only the position is passed on.
                if (null != listener)
                    listener.onItemClick(null, position);
            }
        });
        return view;
    }

    class ViewHolder {
        private View frame_item;
        private TextView title;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
