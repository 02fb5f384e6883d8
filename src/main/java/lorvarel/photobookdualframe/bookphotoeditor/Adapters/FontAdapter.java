/*
 * Lists font asset paths, each item drawn in its own font from the item_font layout; a tap hands
 * back the path.
 */
package lorvarel.photobookdualframe.bookphotoeditor.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import lorvarel.photobookdualframe.bookphotoeditor.R;

/** A short sample in each font of the list (asset paths). */
public class FontAdapter extends GalleryAdapter {

    public FontAdapter(String[] fonts, Context context) {
        super(fonts, context);
    }

    @Override
    protected int itemLayout() {
        return R.layout.item_font;
    }

    /**
     * The item_font root must be a TextView for this cast, and a new Typeface is read from the
     * assets on every bind.
     */
    @Override
    protected void bind(View view, String item) {
        ((TextView) view).setTypeface(Typeface.createFromAsset(context.getAssets(), item));
    }
}
