// Navigation guidance forwarded from the AutoNavi broadcasts.
package com.studio.xlauncher.callback;

interface INaviCallback {
    void onNaviIconRefresh(int icon, int remainDistance, String nextRoadName);
    void onNaviStateChanged(int state);
}
