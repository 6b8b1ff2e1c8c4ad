/*
 * Supplies a fixed four-page guide to a ViewPager. Pages 0 to 2 are full-size images loaded
 * through Glide, and page 3 is an inflated layout with a dismiss button and a service-terms link.
 * The pager calls instantiateItem to build and attach a page, and destroyItem to detach it. Each
 * page view serves as its own key object, which isViewFromObject matches by identity. The host
 * registers a GuideListener through setListener to learn when the last page's button is tapped.
 */
package com.studio.xlauncher.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.studio.xlauncher.R;
import com.studio.xlauncher.dialog.ServiceTermsDialog;

public class GuidePagerAdapter extends PagerAdapter {

    private Activity mContext;
    private GuideListener listener;

    public GuidePagerAdapter(Activity context) {
        this.mContext = context;
    }

    public void setListener(GuideListener listener) {
        this.listener = listener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object passed here is the view that instantiateItem returned, so the cast holds for
        // every page this adapter built.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        Object item;
        // Index 3 is the last page, since getCount reports four.
        if(position == 3) {
            View view  = LayoutInflater.from(mContext).inflate(R.layout.guide, null);
            view.findViewById(R.id.btn_set_theme).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        // The listener may be unset, so a tap does nothing until setListener has
                        // been called.
                        listener.onGuideDismiss();
                    }
                }
            });

            TextView service_terms_btn = (TextView) view.findViewById(R.id.service_terms_btn);
            SpannableString spannable = new SpannableString(mContext.getString(R.string.service_terms_btn));
            // Characters 0 to 10 get one colour and the rest get another, so the service_terms_btn
            // string must be at least 10 characters long or setSpan throws.
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#536ca4")), 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#8db0ff")), 10, spannable.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            service_terms_btn.setText(spannable);
            service_terms_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new ServiceTermsDialog(mContext).show();
                }
            });
            item = view;
            container.addView(view);
        } else {
            ImageView imageView = new ImageView(mContext);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            int res_id = -1;
            if(position == 0) {
                res_id = R.drawable.view_pic_01;
            } else if(position == 1) {
                res_id = R.drawable.view_pic_02;
            } else if(position == 2) {
                res_id = R.drawable.view_pic_03;
            }
            // The image is decoded at the theme dimension sizes rather than the view's own size,
            // and FIT_XY then stretches it to fill the page.
            int width = mContext.getResources().getDimensionPixelSize(R.dimen.theme_width);
            int height = mContext.getResources().getDimensionPixelSize(R.dimen.theme_height);
            Glide.with(mContext).load(res_id).apply(new RequestOptions().override(width, height)).into(imageView);
            container.addView(imageView);
            item = imageView;
        }
        return item;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return 4;
    }

    public interface GuideListener {

        void onGuideDismiss();
    }
}
