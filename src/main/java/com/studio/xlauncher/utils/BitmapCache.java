package com.studio.xlauncher.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * One memory cache of decoded bitmaps shared by every Volley ImageLoader of the app. It holds at
 * most an eighth of the heap, counted in bytes; the least recently used bitmaps go first.
 */
public class BitmapCache implements ImageLoader.ImageCache {

    private static final String tag = "BitmapCache";
    private static BitmapCache sInstance;

    private final LruCache<String, Bitmap> cache;

    private BitmapCache() {
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public static synchronized BitmapCache getInstance() {
        if (sInstance == null) {
            sInstance = new BitmapCache();
        }
        return sInstance;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        if (url != null && bitmap != null) {
            cache.put(url, bitmap);
        }
    }
}
