// Screen-saver idle timer fired.
package com.studio.xlauncher.callback;

interface IDreamCallback {
    void onDream();
}
