/*
 * Per-pixel filters that copy a bitmap into an int array, change each ARGB value and build a new
 * ARGB_8888 bitmap, leaving the input as it was. StickerView also uses the pixels and bitmap
 * helpers.
 */
package lorvarel.photobookdualframe.bookphotoeditor.Model;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Pixel work on bitmaps, done on pixel arrays on the CPU.
 */
public class BitmapProcessing {

    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** A grey copy (luma of each pixel), alpha kept. */
    public static Bitmap grayscale(Bitmap bitmap) {
        int[] pixels = pixels(bitmap);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            // The weights sum to 1000, so white stays 255; (200, 40, 40) gives (59800 + 23480 +
            // 4560) / 1000 = 87.
            int y = (299 * ((c >> 16) & 0xff) + 587 * ((c >> 8) & 0xff) + 114 * (c & 0xff)) / 1000;
            pixels[i] = (c & 0xff000000) | (y << 16) | (y << 8) | y;
        }
        return bitmap(pixels, bitmap);
    }

    /**
     * Maps each colour of the photo through a 512 x 512 lookup table of 8 x 8 tiles of 64 x 64:
     * blue picks the tile, red the column in it and green the row. Alpha is kept.
     */
    public static Bitmap LookupImage(Context context, Bitmap photo, Bitmap lut) {
        // The table must be at least 512 x 512; rows are stepped by its real width.
        int[] table = pixels(lut);
        int[] pixels = pixels(photo);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int r = level((c >> 16) & 0xff), g = level((c >> 8) & 0xff), b = level(c & 0xff);
            // Blue level 63 picks the tile at column 7, row 7, so x = 448 + r and y = 448 + g.
            int x = (b % 8) * 64 + r, y = (b / 8) * 64 + g;
            pixels[i] = (c & 0xff000000) | (table[y * lut.getWidth() + x] & 0xffffff);
        }
        return bitmap(pixels, photo);
    }

    /** A channel value 0..255 as the nearest of the table's 64 levels. */
    private static int level(int value) {
        // Rounds to the nearest level: 85 gives 5482 / 255 = 21, 255 gives 63 and 0 gives 0.
        return (value * 63 + 127) / 255;
    }

    static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    /** A new bitmap of the same size as like, holding pixels. */
    static Bitmap bitmap(int[] pixels, Bitmap like) {
        Bitmap result = Bitmap.createBitmap(like.getWidth(), like.getHeight(), Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, like.getWidth(), 0, 0, like.getWidth(), like.getHeight());
        return result;
    }
}
