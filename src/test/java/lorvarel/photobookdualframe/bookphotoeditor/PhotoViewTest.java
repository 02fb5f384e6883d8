/*
 * Checks that the photo placed in the edit screen follows one finger and scales with two. The drag
 * must run first, because the pinch's expected centre is built on the drag's result. Start sends
 * the single-finger events, and fingers builds the two-pointer ones. Both go through the
 * activity's dispatchTouchEvent, so the events reach the PhotoView as they would on a device. The
 * listener counts change callbacks in changes.
 */
package lorvarel.photobookdualframe.bookphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lorvarel.photobookdualframe.bookphotoeditor.Model.PhotoView;
import lorvarel.photobookdualframe.bookphotoeditor.uiActivity.EditActivity;

/** The photo under the frame: one finger moves it, two scale it. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewTest {
    private EditActivity edit;
    /**
     * A one-element array so that the anonymous listener can raise the count while the field
     * itself stays final.
     */
    private final int[] changes = new int[1];

    /** A two-finger event: the fingers at x - apart and x + apart, at height y. */
    private void fingers(int action, float x, float y, float apart) {
        // Pointer ids 0 and 1 match the pointer indexes, so the pointer index in the POINTER_DOWN
        // and POINTER_UP actions names the second finger.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x + (i == 0 ? -apart : apart);
            coords[i].y = y;
        }
        long now = SystemClock.uptimeMillis();
        // Two pointers, no meta or button state, a precision of 1 on both axes, and device, edge
        // flags, source and flags all 0. Unlike Start.touch, this does not run the looper
        // afterwards.
        MotionEvent event = MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        edit.dispatchTouchEvent(event);
        // The event goes back to the pool and must not be touched after this.
        event.recycle();
    }

    @Test
    public void dragMovesAndPinchScalesAboutTheFingers() throws Exception {
        edit = Start.edit(Start.photo(200, 100, Bitmap.CompressFormat.PNG)).get();
        PhotoView photo = (PhotoView) ((RelativeLayout) edit.findViewById(R.id.rlend)).getChildAt(0);
        photo.setListener(new PhotoView.OnPhotoListener() {
            @Override
            public void onModifyPhoto(PhotoView photoView) {
                changes[0]++;
            }
        });
        float[] centre = Start.centre(photo);
        Start.drag(edit, centre[0], centre[1], centre[0] + 30, centre[1] + 20);
        // The photo opens at x 64 (see StartTest), so the drag's 30 gives 94; y goes from 64 to 84
        // by the drag's 20.
        assertEquals(94, photo.getX(), 0.01);
        assertEquals(84, photo.getY(), 0.01);
        // Only asks for at least one callback, since a drag may report several moves.
        assertTrue(changes[0] > 0);

        // Fingers 20 px either side of a point 30 px right of the photo's centre, spread to 40.
        centre = Start.centre(photo);
        float x = centre[0] + 30, y = centre[1];
        // Finger 0 goes down on its own first, where fingers() will later put it (x - 20).
        Start.touch(edit, MotionEvent.ACTION_DOWN, x - 20, y);
        // Pointer index 1 goes down, 20 px right of the centre point.
        fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, 20);
        // The gap widens from 40 to 80 px, a ratio of 2, which is the scale the asserts expect.
        fingers(MotionEvent.ACTION_MOVE, x, y, 40);
        fingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, 40);
        // The finger left after pointer 1 lifts goes up where it ended, at x - 40.
        Start.touch(edit, MotionEvent.ACTION_UP, x - 40, y);
        assertEquals(2, photo.getScaleX(), 0.01);
        assertEquals(2, photo.getScaleY(), 0.01);
        // The point under the fingers stays: the centre, 30 px left of it, is now 60 px left.
        assertEquals(94 + 96 - 30, photo.getX() + photo.getWidth() / 2f, 0.01);
        // The fingers are level with the centre, so its height stays at 84 + 48 = 132.
        assertEquals(84 + 48, photo.getY() + photo.getHeight() / 2f, 0.01);
    }
}
