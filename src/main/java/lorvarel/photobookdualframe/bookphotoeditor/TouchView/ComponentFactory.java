/*
 * Returns a new PhotoView for type 0 and null for any other type, so a caller must check the
 * result before adding it.
 */
package lorvarel.photobookdualframe.bookphotoeditor.TouchView;

import android.content.Context;
import android.view.View;

import lorvarel.photobookdualframe.bookphotoeditor.Model.PhotoView;

/**
 * Makes the editing area's components by type: 0 is the photo.
 */
public class ComponentFactory {

    public static View create(int type, Context context) {
        if (type == 0) {
            return new PhotoView(context);
        }
        return null;
    }
}
