/*
 * Process-wide singleton that holds bitmaps in memory by string key until they are removed.
 */
package com.elrebex.base.util;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 用来保存临时数据
 */
public class TempDataStore {
    private static TempDataStore instance = new TempDataStore();
    private Map<String,String> weakStrings;
    /**
     * A HashMap keeps strong references, so each bitmap stays in memory until removeBitmap is
     * called. The map is not synchronized, so use from several threads needs outside locking.
     */
    private HashMap<String, Bitmap> bitmaps;

    private TempDataStore() {
        weakStrings = new WeakHashMap<>();
        bitmaps = new HashMap<>();
    }

    public static TempDataStore getInstance() {
        return instance;
    }

    public Bitmap removeBitmap(String key) {
        return bitmaps.remove(key);
    }

    public Bitmap getBitmap(String key) {
        return bitmaps.get(key);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        bitmaps.put(key, bitmap);
    }

    public Bitmap get(String key) { return getBitmap(key); }

    public Bitmap remove(String key) { return removeBitmap(key); }
}
