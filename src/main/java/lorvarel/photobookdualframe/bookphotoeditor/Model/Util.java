/*
 * Constants the screens share, and helpers giving a view's left and top offset in its window, the
 * coordinate space of an Activity's MotionEvents.
 */
package lorvarel.photobookdualframe.bookphotoeditor.Model;

import android.view.View;

public class Util {
    /** The title and default text font, an asset path. */
    public static final String FONT_MAIN = "fonts/DejaVuSerif-Bold.ttf";
    /** The name of the folder that saved photos go into. */
    public static final String ALBUM = "PhotoFrameEditor";
    /** Ad unit ids, handed to the ad stand-in in stubs/ (the ad service's public test units). */
    public static final String admobBanner = "ca-app-pub-3940256099942544/6300978111";
    public static final String admobInt = "ca-app-pub-3940256099942544/1033173712";

    /** The view's left offset in its window, the space of the MotionEvents an Activity receives. */
    public static int getRelativeLeft(View view) {
        // The location is read fresh on each call, so it follows moves; index 0 is x and 1 is y.
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[0];
    }

    public static int getRelativeTop(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[1];
    }
}
