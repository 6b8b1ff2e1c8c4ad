// A watched package's data folder went away; its grid row was deleted.
package com.studio.xlauncher.callback;

import com.studio.xlauncher.entity.ApplicationInfo;

interface IMonitorCallback {
    void onDelete(in ApplicationInfo info, boolean isDeletePage);
}
