// Result of an all-app scan: every grid row.
package com.studio.xlauncher.callback;

import com.studio.xlauncher.entity.ApplicationInfo;

interface IScanAllAppCallback {
    void onScanAllAppOver(in List<ApplicationInfo> infos);
}
