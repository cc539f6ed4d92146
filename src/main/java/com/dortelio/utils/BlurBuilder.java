package com.dortelio.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap with a box blur on a scaled-down copy, in plain Java.
 */
public class BlurBuilder {
    private static final float BITMAP_SCALE = 0.4f;
    private static final int BLUR_RADIUS = 8;

    private BlurBuilder() {
    }

    /**
     * Returns a new ARGB_8888 bitmap, BITMAP_SCALE times the size of the source.
     */
    public static Bitmap blur(Context context, Bitmap image) {
        int width = Math.max(1, Math.round(image.getWidth() * BITMAP_SCALE));
        int height = Math.max(1, Math.round(image.getHeight() * BITMAP_SCALE));

        Bitmap input = Bitmap.createScaledBitmap(image, width, height, false);
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        input.getPixels(pixels, 0, width, 0, 0, width, height);

        // Rows first, then columns.
        blurPass(pixels, buffer, height, width, 1, width);
        blurPass(buffer, pixels, width, height, width, 1);

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        output.setPixels(pixels, 0, width, 0, 0, width, height);
        return output;
    }

    /**
     * Averages each pixel with up to BLUR_RADIUS neighbours on both sides along one direction.
     * step is the index distance between neighbours, lineStep the distance between lines.
     */
    private static void blurPass(int[] in, int[] out, int lines, int length, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int from = Math.max(0, i - BLUR_RADIUS);
                int to = Math.min(length - 1, i + BLUR_RADIUS);
                int a = 0, r = 0, g = 0, b = 0;
                for (int k = from; k <= to; k++) {
                    int p = in[start + k * step];
                    a += p >>> 24;
                    r += (p >> 16) & 0xFF;
                    g += (p >> 8) & 0xFF;
                    b += p & 0xFF;
                }
                int count = to - from + 1;
                out[start + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | b / count;
            }
        }
    }
}
