/*
 * Pages category cards for a ViewPager: each page is one inner list from setData, and each
 * category in it becomes a card whose width is a share of the pager's width and whose logo Glide
 * loads. Tapping a card opens the theme list or the car brand list for that category, passing its
 * id and name as extras. Each page is built new in instantiateItem and removed in destroyItem, and
 * any data change rebuilds all of them.
 */
package com.studio.xlauncher.theme.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.studio.xlauncher.R;
import com.studio.xlauncher.entity.Category;
import com.studio.xlauncher.theme.CarBrandListActivity;
import com.studio.xlauncher.theme.ThemeListActivity;

import java.util.ArrayList;
import java.util.List;

public class CategoryPagerAdapter extends PagerAdapter {
    private Activity mContext;
    private List<List<Category>> groups = new ArrayList<>();
    /**
     * Number of cards that share the pager's inner width; the constructor's value replaces the
     * default of 4, and a value of 0 makes the width division in instantiateItem throw
     * ArithmeticException.
     */
    private int colum = 4;

    public CategoryPagerAdapter(Activity mContext, int colum) {
        this.mContext = mContext;
        this.colum = colum;
    }

    /**
     * Copies the outer list only; the inner lists stay shared with the caller.
     */
    public void setData(List<List<Category>> data) {
        groups.clear();
        groups.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    /**
     * Pages hold their cards from the data they were built with, so after setData every page is
     * rebuilt rather than kept.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout v = (LinearLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.theme_category_pager, container, false);

        // Card width is the inner width split evenly: a 1000 px pager with 20 px padding on each
        // side and 4 columns gives (1000 - 20 - 20) / 4 = 240 px. Before layout the width is 0, so
        // w is not positive and the dp_246 dimension is used instead.
        int w = (container.getWidth() - container.getPaddingLeft() - container.getPaddingRight()) / colum;
        if(w <= 0) {
            w = mContext.getResources().getDimensionPixelSize(R.dimen.dp_246);
        }
        int h = mContext.getResources().getDimensionPixelSize(R.dimen.dp_396);
        List<Category> list = groups.get(position);
        int size = list.size();
        // Each category gets its own horizontal row holding one card, and the rows are added to
        // the page in list order.
        for (int i = 0; i < size; i++) {
            LinearLayout cardRow = new LinearLayout(mContext);
            cardRow.setOrientation(LinearLayout.HORIZONTAL);
            cardRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, h));

            ImageView imgV = new ImageView(mContext);
            imgV.setLayoutParams(new LinearLayout.LayoutParams(w, h));
            cardRow.addView(imgV);
            // The default card image is set at once, so the slot is filled before Glide's request
            // starts.
            imgV.setImageResource(R.drawable.btn_card_select_default);
            final Category category = groups.get(position).get(i);
            imgV.setScaleType(ImageView.ScaleType.FIT_XY);
            Glide.with(mContext)
                    .load(category.getLogo())
                    .apply(new RequestOptions()
                            .override(w, h)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .placeholder(R.drawable.btn_card_select_default)
                            .error(R.drawable.btn_card_select_default))
                    .into(imgV);

            imgV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = null;
                    // type 2: theme list, type 1: car brand list
                    if (category.getType() == 2) {
                        intent = new Intent(mContext, ThemeListActivity.class);
                    } else if(category.getType() == 1){
                        intent = new Intent(mContext, CarBrandListActivity.class);
                    }
                    // A category of any other type does nothing on tap.
                    if (intent == null) {
                        return;
                    }
                    intent.putExtra("cfid", category.getCfid());
                    intent.putExtra("cfname", category.getCfname());
                    mContext.startActivity(intent);
                }
            });
            v.addView(cardRow);
        }
        // The page is both added to the container and returned as its key, which is why
        // isViewFromObject compares the two by identity.
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
