// Live weather for a city or district.
package com.studio.xlauncher.callback;

interface IWeatherCallback {
    void onWeatherRefresh(String city, String state, String temperature);
}
