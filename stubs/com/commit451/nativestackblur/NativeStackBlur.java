/*
 * Replacement for NativeStackBlur (its native library is not served here), written in Java from
 * its caller: process returns a blurred copy of the bitmap. Each pass weighs the pixels within
 * the radius by their nearness (a triangle, as a stack blur does), across and then down, on
 * premultiplied colours so that clear pixels don't darken the edges.
 */
package com.commit451.nativestackblur;

import android.graphics.Bitmap;

public class NativeStackBlur {

    public static Bitmap process(Bitmap original, int radius) {
        int w = original.getWidth(), h = original.getHeight();
        int[] pixels = new int[w * h];
        original.getPixels(pixels, 0, w, 0, 0, w, h);
        float[][] channels = new float[4][w * h];
        for (int i = 0; i < pixels.length; i++) {
            float a = (pixels[i] >>> 24) / 255f;
            channels[0][i] = pixels[i] >>> 24;
            for (int c = 1; c < 4; c++) {
                channels[c][i] = ((pixels[i] >> (24 - 8 * c)) & 0xff) * a;
            }
        }
        for (float[] channel : channels) {
            blur(channel, w, h, 1, w, radius);
            blur(channel, h, w, w, 1, radius);
        }
        for (int i = 0; i < pixels.length; i++) {
            float a = channels[0][i];
            int argb = Math.round(a) << 24;
            for (int c = 1; c < 4; c++) {
                int v = a > 0 ? Math.round(channels[c][i] * 255f / a) : 0;
                argb |= Math.min(255, v) << (24 - 8 * c);
            }
            pixels[i] = argb;
        }
        Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, w, 0, 0, w, h);
        return blurred;
    }

    /**
     * Blurs lines of length n, count of them; step goes along a line, next from one line to the
     * next. Edge pixels stand in for those beyond the edge.
     */
    private static void blur(float[] values, int n, int count, int step, int next, int radius) {
        float[] line = new float[n];
        float total = (radius + 1) * (radius + 1);
        for (int l = 0; l < count; l++) {
            for (int i = 0; i < n; i++) {
                line[i] = values[l * next + i * step];
            }
            for (int i = 0; i < n; i++) {
                float sum = 0;
                for (int k = -radius; k <= radius; k++) {
                    sum += line[Math.min(n - 1, Math.max(0, i + k))] * (radius + 1 - Math.abs(k));
                }
                values[l * next + i * step] = sum / total;
            }
        }
    }
}
