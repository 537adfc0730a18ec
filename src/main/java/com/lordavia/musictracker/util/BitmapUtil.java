/*
 * Scales a bitmap to an exact width and height with bilinear filtering.
 */
package com.lordavia.musictracker.util;

import android.graphics.Bitmap;

public class BitmapUtil {
    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
