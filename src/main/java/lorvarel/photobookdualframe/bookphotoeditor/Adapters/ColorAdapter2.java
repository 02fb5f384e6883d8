/*
 * Colour swatches forced square at the given height in pixels; a height of 0 or less keeps the
 * layout's size.
 */
package lorvarel.photobookdualframe.bookphotoeditor.Adapters;

import android.content.Context;

/** Colour swatches as square items of the given height. */
public class ColorAdapter2 extends ColorAdapter {

    public ColorAdapter2(String[] colors, Context context, int height) {
        super(colors, context);
        this.height = height;
    }
}
