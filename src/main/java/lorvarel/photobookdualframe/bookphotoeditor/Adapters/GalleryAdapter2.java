/*
 * Stickers' thumbnails, with GalleryAdapter's layout, loading and clicks unchanged.
 */
package lorvarel.photobookdualframe.bookphotoeditor.Adapters;

import android.content.Context;

/** The stickers' list: asset thumbnails, as GalleryAdapter. */
public class GalleryAdapter2 extends GalleryAdapter {

    public GalleryAdapter2(String[] items, Context context) {
        super(items, context);
    }
}
