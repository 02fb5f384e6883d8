/*
 * Asset thumbnails decoded within 256 x 256, shown in square items of the given pixel height, as
 * in GalleryAdapter.
 */
package lorvarel.photobookdualframe.bookphotoeditor.Adapters;

import android.content.Context;

/** The effects' thumbnails, square items of the given height. */
public class EffectAdapter extends GalleryAdapter {

    public EffectAdapter(String[] items, Context context, int height) {
        super(items, context);
        this.height = height;
    }
}
