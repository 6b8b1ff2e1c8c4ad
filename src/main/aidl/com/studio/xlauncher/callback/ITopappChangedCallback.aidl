// One shortcut row was edited and saved.
package com.studio.xlauncher.callback;

import com.studio.xlauncher.entity.AppInfo;

interface ITopappChangedCallback {
    void onTopappChanged(in AppInfo appInfo);
}
