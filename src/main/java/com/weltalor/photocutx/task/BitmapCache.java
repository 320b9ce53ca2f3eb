/*
 * String-keyed LRU bitmap cache whose capacity is counted in bytes, not entries.
 */
package com.weltalor.photocutx.task;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.weltalor.photocutx.page.EdiActivity;

public final class BitmapCache extends LruCache<String, Bitmap> {

    final EdiActivity activity;

    public BitmapCache(EdiActivity activity, int maxSize) {
        super(maxSize);
        this.activity = activity;
    }

    /**
     * Each entry weighs its pixel byte count, so a 1000x1000 ARGB_8888 bitmap uses 4,000,000 of
     * maxSize.
     */
    @Override
    protected final int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }
}
