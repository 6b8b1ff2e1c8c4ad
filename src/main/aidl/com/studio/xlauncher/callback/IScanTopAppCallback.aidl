// Result of a top-app scan: the home-screen shortcut rows.
package com.studio.xlauncher.callback;

import com.studio.xlauncher.entity.AppInfo;

interface IScanTopAppCallback {
    void onScanTopAppOver(in List<AppInfo> appInfos);
}
