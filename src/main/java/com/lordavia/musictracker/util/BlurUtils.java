/*
 * Blurs a bitmap by averaging each pixel with its neighbours, first along rows and then along
 * columns, twice over, and builds a new ARGB_8888 bitmap from the result.
 */
package com.lordavia.musictracker.util;

import android.content.Context;
import android.graphics.Bitmap;

public class BlurUtils {
    /**
     * A box blur of the given radius, done twice over rows and columns; null when the bitmap can't
     * be blurred.
     */
    public static Bitmap blur(Context context, Bitmap source, int radius) {
        // A null source or a radius below 1 gives null rather than a copy.
        if (source == null || radius < 1) return null;
        try {
            int w = source.getWidth();
            int h = source.getHeight();
            int[] pixels = new int[w * h];
            source.getPixels(pixels, 0, w, 0, 0, w, h);
            int[] tmp = new int[w * h];
            // Two rounds of box blur in each direction give a smoother, tent-shaped weighting; tmp
            // holds the row-blurred pixels between the two directions.
            for (int pass = 0; pass < 2; pass++) {
                boxBlur(pixels, tmp, w, h, radius, true);
                boxBlur(tmp, pixels, w, h, radius, false);
            }
            Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            result.setPixels(pixels, 0, w, 0, 0, w, h);
            return result;
        } catch (RuntimeException | OutOfMemoryError e) {
            return null;
        }
    }

    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the line's ends, so n counts only the pixels inside it;
                // with r = 2, the first pixel averages three (k = 0..2).
                for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++) {
                    int p = horizontal ? in[line * w + k] : in[k * w + line];
                    a += p >>> 24;
                    red += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                int idx = horizontal ? line * w + i : i * w + line;
                // Each channel is averaged on its own; alpha is read with >>> so it stays in
                // 0..255 instead of being sign-extended.
                out[idx] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
