/*
 * Lists car models by their lv2 name and highlights one row as selected. selectedPosition starts
 * at 0, so the first row shows as selected until setSelectedPosition changes it. Both
 * setSelectedPosition and setData trigger a refresh. getView resets each row's selected state on
 * every bind.
 */
package com.studio.xlauncher.theme.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.studio.xlauncher.R;
import com.studio.xlauncher.entity.CarModel;

import java.util.ArrayList;
import java.util.List;

public class CarModelAdapter extends BaseAdapter {

    private List<CarModel> datas = new ArrayList<>();
    private Activity mContext;

    /**
     * Not checked against the list size; a value past the end or below zero matches no row, so
     * nothing is highlighted.
     */
    private int selectedPosition = 0;

    public CarModelAdapter(Activity mContext) {
        this.mContext = mContext;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        // Refreshing redraws every visible row, so the old highlight clears and the new one
        // appears in one pass.
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public CarModel getItem(int position) {
        return datas.get(position);
    }

    public void setData(List<CarModel> data) {
        datas.clear();
        datas.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflates with the parent's context but no parent view, so the row root's XML layout
            // params are ignored.
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_model, null);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.frame_item = convertView.findViewById(R.id.frame_item);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both states are set explicitly because a recycled row may still carry the highlight from
        // the position it showed before.
        if (position != selectedPosition) {
            holder.frame_item.setSelected(false);
        } else {
            holder.frame_item.setSelected(true);
        }

        CarModel model = getItem(position);

        holder.title.setText(model.getLv2_name());
        return convertView;
    }

    class ViewHolder {
        private TextView title;
        private View frame_item;
    }
}
