// Theme switch: before the copy starts, and after it succeeded.
package com.studio.xlauncher.callback;

interface IThemeChangedCallback {
    void onPreChanged();
    void onThemeChanged();
}
