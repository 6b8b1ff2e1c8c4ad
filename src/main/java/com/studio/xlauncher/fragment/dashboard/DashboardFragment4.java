/*
 * Loads two asset fonts and applies them to the time and speed views inherited from BaseFragment:
 * one face for the numbers and another for their units.
 */
package com.studio.xlauncher.fragment.dashboard;

import android.graphics.Typeface;
import android.view.View;

import com.studio.xlauncher.R;

public class DashboardFragment4 extends BaseFragment {
    private static final String unitFontPath = "fonts/PingFang_Light.ttf";
    private static final String valueFontPath = "fonts/BebasNeue_Regular.ttf";
    private Typeface unitTypeface,valueTypeface;

    @Override
    protected void initTypeface() {
        super.initTypeface();
        unitTypeface = Typeface.createFromAsset(getContext().getAssets(),unitFontPath);
        valueTypeface = Typeface.createFromAsset(getContext().getAssets(),valueFontPath);
    }

    @Override
    public void initLayoutResId() {
        setLayoutResId(R.layout.fragment_dashboard_4);
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);

        // There are no null checks, so the inherited views must exist in this layout and
        // initTypeface must already have loaded both typefaces.
        timeV.setTypeface(valueTypeface);
        speedV.setTypeface(valueTypeface);
        timeUnitV.setTypeface(unitTypeface);
        speedUnitV.setTypeface(unitTypeface);

    }
}
