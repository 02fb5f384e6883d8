/*
 * A launcher run as a test rather than a check. It opens the edit screen on the photo named by the
 * photo system property and draws the window's decor view into a bitmap. The bitmap is written as
 * a PNG, and its path and the open activity's class are printed. Native graphics mode makes the
 * drawing real, which the default graphics in the other tests do not give. Without the property,
 * new File(null) throws a NullPointerException before the app starts.
 */
package lorvarel.photobookdualframe.bookphotoeditor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command, not a test: runs the app in Robolectric with the photo given by -Dphoto,
 * draws the open screen into target/screen.png and prints that path and the open activity.
 * mvn -q test -Dtest=StartApp -Dphoto=/path/to/photo.jpg
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity open = Start.edit(new File(System.getProperty("photo"))).get();
        View screen = open.getWindow().getDecorView();
        // The decor view is laid out by setup, so its size is the screen's.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // A path relative to the directory the run starts in.
        File out = new File("target/screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println(out.getAbsolutePath());
        System.out.println(open.getClass().getName());
    }
}
