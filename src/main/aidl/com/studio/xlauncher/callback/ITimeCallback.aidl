// Clock tick, once a second.
package com.studio.xlauncher.callback;

interface ITimeCallback {
    void onTimeRefresh();
}
