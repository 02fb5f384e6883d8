/*
 * Screen helpers: the display width in pixels, and dp as pixels rounded by adding 0.5 before
 * truncating, so 12 dp at density 2 gives 24.
 */
package lorvarel.photobookdualframe.bookphotoeditor.Model;

import android.content.Context;

public class DisplayUtil {

    public static int getDisplayWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
