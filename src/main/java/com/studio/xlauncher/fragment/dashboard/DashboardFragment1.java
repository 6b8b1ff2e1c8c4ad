/*
 * Dashboard page that only supplies its layout, fragment_dashboard_1, to BaseFragment.
 */
package com.studio.xlauncher.fragment.dashboard;

import com.studio.xlauncher.R;

public class DashboardFragment1 extends BaseFragment {
    @Override
    public void initLayoutResId() {
        setLayoutResId(R.layout.fragment_dashboard_1);
    }
}
