/*
 * Shows log lines in a list, one TextView row per string, read straight from the list passed to
 * the constructor.
 */
package com.studio.xlauncher.theme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.studio.xlauncher.R;

import java.util.List;

public class LoglistAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> datas;

    /**
     * The list is kept by reference, not copied, so lines added to it later appear once
     * notifyDataSetChanged is called on this adapter.
     */
    public LoglistAdapter(Context context, List<String> datas) {
        this.mContext = context;
        this.datas = datas;
    }

    public int getCount() {
        // A null list counts as empty, so the list asks for no rows, and getItem returns null
        // instead of throwing.
        if(datas != null) {
            return datas.size();
        }
        return 0;
    }

    public Object getItem(int position) {
        if(datas != null) {
            return datas.get(position);
        }
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if(convertView == null) {
            holder = new Holder();
            // The Holder is created once per inflated row and stored as its tag, so recycled rows
            // skip findViewById.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_log, null);
            holder.log = (TextView) convertView.findViewById(R.id.log);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.log.setText(datas.get(position));
        return convertView;
    }

    class Holder {
        TextView log;
    }

}
