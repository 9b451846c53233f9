/*
 * blurBitmap returns a new mutable ARGB_8888 bitmap and leaves the input bitmap unchanged: the
 * image is scaled by scale, blurred in an int array, and written back. Scaling down first makes
 * the radius, measured in pixels of the small bitmap, cover a larger share of the original.
 * blurRows does the work as a sliding-window average per row, then writes the result transposed.
 */
package com.elravia.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 背景模糊: 先按 scale 缩小, 再对像素做两遍横竖方向的盒式模糊 (近似高斯), 纯 Java 实现.
 */
public class FastBlur {

    public Bitmap blurBitmap(Context context, Bitmap image, float radius, float scale) {
        // Each side is rounded and kept at least 1 pixel; for example, 1080 x 1920 at scale 0.1
        // gives 108 x 192.
        int width = Math.max(1, Math.round(image.getWidth() * scale));
        int height = Math.max(1, Math.round(image.getHeight() * scale));
        Bitmap bitmap = Bitmap.createScaledBitmap(image, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        // The radius is rounded and kept at least 1, so each averaging window spans at least 3
        // pixels.
        int r = Math.max(1, Math.round(radius));
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < 2; pass++) {
            // 每次按行模糊并转置写出, 两次后回到原方向且横竖都已模糊
            blurRows(pixels, buffer, width, height, r);
            blurRows(buffer, pixels, height, width, r);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * src 为 w x h, 每行做半径 r 的滑动平均 (边缘取端点像素), 结果转置写入 dst (h x w)
     */
    private static void blurRows(int[] src, int[] dst, int w, int h, int r) {
        // div is the window length; for example, r = 3 averages 7 pixels per channel, with integer
        // division rounding down.
        int div = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            for (int i = -r; i <= r; i++) {
                // Seeds the sums for x = 0: indices left of the row clamp to the first pixel, and
                // indices past the end clamp to the last, so edges are padded by repeating end
                // pixels.
                int p = src[row + Math.min(Math.max(i, 0), w - 1)];
                sa += p >>> 24;
                sr += (p >> 16) & 0xff;
                sg += (p >> 8) & 0xff;
                sb += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                // Stores the average before sliding; index x * h + y is the transposed position,
                // so the next call walks the original columns as rows.
                dst[x * h + y] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
                // Moves the window one step right: adds the pixel at x + r + 1 and removes the one
                // at x - r, each clamped to the row.
                int in = src[row + Math.min(x + r + 1, w - 1)];
                int out = src[row + Math.max(x - r, 0)];
                sa += (in >>> 24) - (out >>> 24);
                sr += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                sg += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                sb += (in & 0xff) - (out & 0xff);
            }
        }
    }
}
