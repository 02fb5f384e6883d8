/*
 * Test helpers that bring the app up as a user would and touch it in window coordinates. photo
 * writes a two-colour image file. edit feeds that file to MainActivity's picker through a content
 * Uri registered with the shadow resolver, then builds the EditActivity that MainActivity starts.
 * The touch helpers dispatch single-pointer events through the activity and run the paused main
 * looper after each one, so posted work lands before the next step. The coordinate helpers need
 * views that are already laid out.
 */
package lorvarel.photobookdualframe.bookphotoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import lorvarel.photobookdualframe.bookphotoeditor.uiActivity.EditActivity;
import lorvarel.photobookdualframe.bookphotoeditor.uiActivity.MainActivity;

/** Starts the app as a user does, and touches its screen. */
public final class Start {

    /** A photo file of that size: left half red, right half blue. */
    public static File photo(int width, int height, Bitmap.CompressFormat format) throws IOException {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // i % width is the pixel's column: with a width of 200, columns 0 to 99 are opaque red
            // and 100 to 199 opaque blue.
            pixels[i] = i % width < width / 2 ? 0xffff0000 : 0xff0000ff;
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        // The suffix is .jpg whatever format is passed; the file's content is what decoding goes
        // by.
        File file = File.createTempFile("photo", ".jpg", RuntimeEnvironment.getApplication().getFilesDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100; it is a hint that PNG ignores.
            bitmap.compress(format, 100, out);
        }
        return file;
    }

    /** MainActivity, its picker answered with the photo as a content Uri, then the EditActivity it starts. */
    public static ActivityController<EditActivity> edit(File photo) throws IOException {
        ShadowActivity main = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get());
        // This Uri only serves as a key: the shadow content resolver answers it with the photo
        // file's stream, so the app reads the photo as it would from the media store.
        Uri picked = Uri.parse("content://media/external/images/media/1");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(picked, new FileInputStream(photo));
        // MainActivity's first started activity is the picker. Delivering RESULT_OK with the Uri
        // as data makes it start EditActivity, which the next line pops and builds.
        main.receiveResult(main.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        ActivityController<EditActivity> edit = Robolectric.buildActivity(EditActivity.class, main.getNextStartedActivity()).setup();
        // Runs what setup posted, so the photo and lists are in place when a test starts checking.
        idle();
        return edit;
    }

    public static void idle() {
        // Runs every task now due on the paused main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A point in the view's coordinates, in the window's. */
    public static float[] at(View view, float x, float y) {
        int[] origin = new int[2];
        view.getLocationInWindow(origin);
        // Window coordinates are the view's origin in the window plus the offset, for example
        // origin (0, 56) and (10, 10) give (10, 66).
        return new float[]{origin[0] + x, origin[1] + y};
    }

    /** The view's centre in window coordinates. */
    public static float[] centre(View view) {
        return at(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** A touch through the activity, at window coordinates. */
    public static void touch(Activity activity, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single pointer, no meta state, with down time and event time both now.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
        // Without this, handlers posted by one event would not have run before the next event
        // arrives.
        idle();
    }

    public static void tap(Activity activity, View view) {
        float[] at = centre(view);
        tap(activity, at[0], at[1]);
    }

    /** The list's item at that position, scrolled into view. */
    public static View item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        // findViewHolderForAdapterPosition gives null for an item that is not laid out, hence the
        // scroll and idle first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static void tap(Activity activity, float x, float y) {
        touch(activity, MotionEvent.ACTION_DOWN, x, y);
        touch(activity, MotionEvent.ACTION_UP, x, y);
    }

    public static void drag(Activity activity, float x, float y, float toX, float toY) {
        touch(activity, MotionEvent.ACTION_DOWN, x, y);
        // One stop halfway, so from (100, 100) to (130, 120) the moves pass (115, 110) and then
        // reach (130, 120).
        touch(activity, MotionEvent.ACTION_MOVE, (x + toX) / 2, (y + toY) / 2);
        touch(activity, MotionEvent.ACTION_MOVE, toX, toY);
        touch(activity, MotionEvent.ACTION_UP, toX, toY);
    }
}
