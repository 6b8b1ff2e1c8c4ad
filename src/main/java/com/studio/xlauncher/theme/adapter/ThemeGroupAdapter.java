/*
 * Backs a list of theme groups, showing one row per group with a title and a selectable frame, and
 * remembers one checked row. setData swaps in the list and redraws the rows. getView binds each
 * row, marks only the checked position as selected, and installs a click handler that moves the
 * check and redraws. The click is reported to the hosting context when that context implements
 * OnItemClickListener, so no listener field is kept. onDestroy empties and drops the list, after
 * which getCount reports zero.
 */
package com.studio.xlauncher.theme.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.studio.xlauncher.R;
import com.studio.xlauncher.entity.ThemeGroupEntity;

import java.util.List;

public class ThemeGroupAdapter extends BaseAdapter {

    /**
     * Index of the checked row; -1 means none, so no row matches until the first click.
     */
    private int checkPosition = -1;

    private List<ThemeGroupEntity> groups;

    public void setData(List<ThemeGroupEntity> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups == null ? null : groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view;
        // Only fresh rows are inflated and searched for child views; recycled rows carry their
        // ViewHolder in the tag, so those lookups are skipped.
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


        // Both branches must set the state, because a recycled view may still carry the selection
        // of the row it showed before.
        if (position != checkPosition) {
            viewHolder.frame_item.setSelected(false);
        } else {
            viewHolder.frame_item.setSelected(true);
        }

        ThemeGroupEntity group;
        group = groups.get(position);
        // The first group shows its model text alone; every later one is prefixed with the brand
        // and a space, e.g. brand "A" and model "X1" gives "A X1".
        if (position == 0) {
            viewHolder.title.setText(group.getTheme_models());
        } else {
            viewHolder.title.setText(group.getTheme_brand() + " " + group.getTheme_models());
        }

        viewHolder.frame_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the row that is already checked does nothing, so the host is told only
                // when the check moves.
                if (checkPosition == position) {
                    return;
                }
                v.setSelected(true);
                checkPosition = position;
                // Redrawing makes getView clear the selected state of the previously checked row.
                notifyDataSetChanged();
                // The listener is found by casting the view's context, so the callback reaches the
                // host only if it implements the interface.
                if (v.getContext() instanceof OnItemClickListener) {
                    OnItemClickListener listener = (OnItemClickListener) v.getContext();
                    listener.onItemClick(v, position);
                }
            }
        });
        return view;
    }

    public void onDestroy() {
        if (null != groups) {
            groups.clear();
            groups = null;
        }
    }

    class ViewHolder {
        private View frame_item;
        private TextView title;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
