/*
 * Loads a bitmap from a file path; a null path gives null without calling the decoder.
 */
package com.weltalor.photocutx.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapLoader {
    /**
     * Decodes the image file at path; null when it is missing or not an image.
     */
    public static Bitmap loadBitmap(String path) {
        return path == null ? null : BitmapFactory.decodeFile(path);
    }
}
