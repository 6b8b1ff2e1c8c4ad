/*
 * Shows a logo for each car brand. setData replaces the items and refreshes the view. getView
 * reuses rows through a Holder in the view tag, and Glide loads each brand's lv1 logo into that
 * row's image.
 */
package com.studio.xlauncher.theme.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.studio.xlauncher.R;
import com.studio.xlauncher.entity.CarBrand;

import java.util.ArrayList;
import java.util.List;

public class CarBrandAdapter extends BaseAdapter {

    /**
     * setData copies the items in, so the caller's list can change afterwards without affecting
     * what is shown.
     */
    private List<CarBrand> datas = new ArrayList<>();
    private Activity mContext;

    public CarBrandAdapter(Activity mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public CarBrand getItem(int position) {
        return datas.get(position);
    }

    public void setData(List<CarBrand> data) {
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
        Holder holder;
        if (convertView == null) {
            // Inflates with the application context and no parent, so the row root's layout params
            // from the XML are not applied.
            convertView = LayoutInflater.from(mContext.getApplicationContext()).inflate(
                    R.layout.item_car_brand, null);
            holder = new Holder();
            holder.brandImgV = (ImageView) convertView.findViewById(R.id.brandImg);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        CarBrand brand = getItem(position);
        // Glide.with(mContext) ties each load to the activity's lifecycle; the default logo shows
        // while loading and on failure, and AUTOMATIC lets Glide choose what to cache on disk.
        Glide.with(mContext).load(brand.getLv1_logo())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.thumb_logo_default)
                        .error(R.drawable.thumb_logo_default)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                .into(holder.brandImgV);
        return convertView;
    }

    class Holder {
        ImageView brandImgV;
    }
}
