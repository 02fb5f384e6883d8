/*
 * Checks LookupImage against tables built here and BitmapLoader against a large photo, under
 * Robolectric so Android bitmaps work on the JVM.
 */
package lorvarel.photobookdualframe.bookphotoeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lorvarel.photobookdualframe.bookphotoeditor.Model.BitmapLoader;
import lorvarel.photobookdualframe.bookphotoeditor.Model.BitmapProcessing;

@RunWith(RobolectricTestRunner.class)
public class BitmapProcessingTest {

    /** A 512 x 512 table: the colour at level (r, g, b) of 0..63, mapped by swap (or kept). */
    private static Bitmap table(boolean swap) {
        int[] pixels = new int[512 * 512];
        for (int b = 0; b < 64; b++) {
            for (int g = 0; g < 64; g++) {
                for (int r = 0; r < 64; r++) {
                    // r * 255 / 63 puts level r on a channel value that level() maps back to r,
                    // e.g. 21 gives 85 and 85 gives 21.
                    int[] c = {r * 255 / 63, g * 255 / 63, b * 255 / 63};
                    int x = (b % 8) * 64 + r, y = (b / 8) * 64 + g;
                    // With swap the stored colour is (b, r, g), so a lookup moves blue into red,
                    // red into green and green into blue.
                    pixels[y * 512 + x] = swap ? 0xff000000 | c[2] << 16 | c[0] << 8 | c[1]
                            : 0xff000000 | c[0] << 16 | c[1] << 8 | c[2];
                }
            }
        }
        return Bitmap.createBitmap(pixels, 512, 512, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void lookupMapsEachColourThroughTheTableKeepingAlpha() {
        // Channel values on the table's levels (0, 85, 170, 255 are levels 0, 21, 42, 63).
        int[] colours = {0xff000000, 0xffffffff, 0xffff0000, 0xff00ff00, 0xff0000ff, 0x80aa5500, 0xff55aaff};
        Bitmap photo = Bitmap.createBitmap(colours, colours.length, 1, Bitmap.Config.ARGB_8888);
        int[] out = new int[colours.length];
        BitmapProcessing.LookupImage(RuntimeEnvironment.getApplication(), photo, table(false))
                .getPixels(out, 0, colours.length, 0, 0, colours.length, 1);
        // The identity table returns every colour, alpha 0x80 included, since every channel sits
        // exactly on a table level.
        assertArrayEquals(colours, out);
        // Through the swap table, 0x80aa5500 takes red 00 from blue, green aa from red and blue 55
        // from green, giving 0x8000aa55.
        BitmapProcessing.LookupImage(RuntimeEnvironment.getApplication(), photo, table(true))
                .getPixels(out, 0, colours.length, 0, 0, colours.length, 1);
        // Red takes blue's value, green red's, blue green's.
        assertArrayEquals(new int[]{0xff000000, 0xffffffff, 0xff00ff00, 0xff0000ff, 0xffff0000, 0x8000aa55, 0xffff55aa}, out);
    }

    @Test
    public void largePhotoLoadsWithinTheBoundWithItsAspect() throws Exception {
        String path = Start.photo(3000, 1500, Bitmap.CompressFormat.JPEG).getPath();
        Bitmap loaded = BitmapLoader.load(RuntimeEnvironment.getApplication(), new int[]{1440, 1440}, path);
        // 1500 is under twice 1440, so no sampling; scale min(0.48, 0.96) = 0.48 gives 1440 x 720.
        assertEquals(1440, loaded.getWidth());
        assertEquals(720, loaded.getHeight());
    }
}
