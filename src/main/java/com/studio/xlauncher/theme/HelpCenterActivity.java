/*
 * Shows a help image loaded by Glide from a fixed remote address, with a progress bar during the
 * load, a network-error view with retry on failure, and a return to SettingsActivity on back.
 */
package com.studio.xlauncher.theme;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.studio.xlauncher.R;
import com.studio.xlauncher.base.BaseThemeActivity;

/**
 * 帮助中心
 */
public class HelpCenterActivity extends BaseThemeActivity {
    private ContentLoadingProgressBar loadingV;
    private View networkErrorV;
    private ImageView helpImageV;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_center);
        initView();
    }

    private void initView() {
        loadingV = (ContentLoadingProgressBar) findViewById(R.id.loading);
        // Tints the indeterminate spinner by multiplying it with the platform holo blue.
        loadingV.getIndeterminateDrawable().setColorFilter(getContext().getResources().getColor(android.R.color.holo_blue_light), PorterDuff.Mode.MULTIPLY);
        helpImageV = (ImageView) findViewById(R.id.help_img);
        networkErrorV = findViewById(R.id.network_error);
        loadImage();
    }

    public void onRetry(View view) {
        loadImage();
    }

    private void loadImage() {
        // Each attempt, including a retry, shows progress and hides any earlier error view before
        // loading.
        loadingV.show();
        networkErrorV.setVisibility(View.GONE);
        // DiskCacheStrategy.RESOURCE caches the decoded, transformed image, so a later load can
        // skip the network.
        Glide.with(this).load("http://assets.example/img/contact_service.png").listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                loadingV.hide();
                networkErrorV.setVisibility(View.VISIBLE);
                // Returning false lets Glide go on with its normal failure handling on the target.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                loadingV.hide();
                // Returning false lets Glide still set the drawable into helpImageV.
                return false;
            }
        }).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).centerInside()).into(helpImageV);
    }

    public void onReturn(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back always opens SettingsActivity and finishes this screen instead of only popping it.
        super.onBackPressed();
        startActivity(new Intent(this, SettingsActivity.class));
        finish();
    }
}
