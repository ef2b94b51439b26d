package com.torbedor.iReader.widget;

import android.graphics.Bitmap;

/**
 * Blurs a picture for use as a background: it is first shrunk to width x height, then box-blurred with
 * the given radius (a horizontal and a vertical pass).
 */
public class ImageBlur {

    public static Bitmap blur(Bitmap src, int width, int height, int radius) {
        if (src == null || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap small = Bitmap.createScaledBitmap(src, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        if (radius > 0) {
            int[] tmp = new int[pixels.length];
            boxBlur(pixels, tmp, width, height, radius, true);
            boxBlur(tmp, pixels, width, height, radius, false);
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        if (small != src) {
            small.recycle();
        }
        return out;
    }

    /** Averages each pixel with its neighbours up to radius along rows (horizontal) or columns. */
    private static void boxBlur(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
                    int c = in[horizontal ? line * w + k : k * w + line];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                out[horizontal ? line * w + i : i * w + line] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
