/*
 * Shows each #RRGGBB string as a swatch by painting the item's background; a tap still hands the
 * listener the string itself.
 */
package lorvarel.photobookdualframe.bookphotoeditor.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/** Swatches of #RRGGBB colours. */
public class ColorAdapter extends GalleryAdapter {

    public ColorAdapter(String[] colors, Context context) {
        super(colors, context);
    }

    @Override
    protected void bind(View view, String item) {
        view.setBackgroundColor(Color.parseColor(item));
    }
}
