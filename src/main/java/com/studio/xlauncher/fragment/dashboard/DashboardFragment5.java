/*
 * Loads the Panton and MICROGME asset fonts, then applies Panton to the inherited month, week and
 * time views and MICROGME to the speed views.
 */
package com.studio.xlauncher.fragment.dashboard;

import android.graphics.Typeface;
import android.view.View;

import com.studio.xlauncher.R;

public class DashboardFragment5 extends BaseFragment {
    private static final String pantonPath = "fonts/Panton.otf";
    private static final String microgmePath = "fonts/MICROGME.TTF";
    private Typeface pantonTf,microgmeTf;
    @Override
    protected void initTypeface() {
        super.initTypeface();
        pantonTf = Typeface.createFromAsset(getContext().getAssets(),pantonPath);
        microgmeTf = Typeface.createFromAsset(getContext().getAssets(),microgmePath);
    }

    @Override
    public void initLayoutResId() {
        setLayoutResId(R.layout.fragment_dashboard_5);
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);

        // Each view is used without a null check, so this layout must contain all six, and
        // initTypeface must run first so the fonts are set.
        monthV.setTypeface(pantonTf);
        weekV.setTypeface(pantonTf);
        timeV.setTypeface(pantonTf);
        timeUnitV.setTypeface(pantonTf);
        speedV.setTypeface(microgmeTf);
        speedUnitV.setTypeface(microgmeTf);
    }
}
