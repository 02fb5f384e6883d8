/*
 * Reads a whole file or asset into memory, measures it, picks a power-of-two sample size and
 * decodes it, then scales it down to fit the bound. Both entry points share decode and turn any
 * IOException into a logged null, including the one thrown for data that isn't a picture.
 */
package lorvarel.photobookdualframe.bookphotoeditor.Model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a photo file or an asset so that it fits within maxSize[0] x maxSize[1], keeping its
 * aspect. A picture already within the bound keeps its size. Returns null when it can't be read.
 */
public class BitmapLoader {

    public static Bitmap load(Context context, int[] maxSize, String filePath) {
        try (InputStream in = new FileInputStream(filePath)) {
            return decode(in, maxSize);
        } catch (IOException e) {
            Log.i("BitmapLoader", filePath, e);
            return null;
        }
    }

    public static Bitmap loadFromAsset(Context context, int[] maxSize, String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            return decode(in, maxSize);
        } catch (IOException e) {
            Log.i("BitmapLoader", assetPath, e);
            return null;
        }
    }

    private static Bitmap decode(InputStream in, int[] maxSize) throws IOException {
        // Keeping all the bytes lets the same data be decoded twice, once for bounds and once for
        // pixels, without reopening the source.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        byte[] data = bytes.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not a picture");
        }
        // Halves while the picture stays at least twice the bound, then scales to fit exactly.
        options.inSampleSize = 1;
        // For 6000 x 6000 within 1440 x 1440, the sample grows to 4 and gives 1500 x 1500. The
        // test covers both sides, so the later scale factor is never above 1.
        while (options.outWidth / (options.inSampleSize * 2) >= maxSize[0]
                && options.outHeight / (options.inSampleSize * 2) >= maxSize[1]) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // For 3000 x 1500 within 1440 x 1440, no halving happens and scale = min(0.48, 0.96) =
        // 0.48, giving 1440 x 720.
        float scale = Math.min((float) maxSize[0] / bitmap.getWidth(), (float) maxSize[1] / bitmap.getHeight());
        if (scale < 1) {
            // The max keeps a very thin picture at least 1 pixel on each side.
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        return bitmap;
    }
}
