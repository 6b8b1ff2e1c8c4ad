// Vehicle speed in km/h, -1 when there is no fix.
package com.studio.xlauncher.callback;

interface ISpeedCallback {
    void onSpeedRefresh(int speed);
}
