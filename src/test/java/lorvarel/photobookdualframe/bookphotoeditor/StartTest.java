/*
 * Checks the app's opening. A picked 200 x 100 photo is shown under the first frame, scaled and
 * placed in the editing square, and the rest of the edit screen is set up. A cancelled pick
 * finishes MainActivity without starting anything. Back and the home button both finish the edit
 * screen.
 */
package lorvarel.photobookdualframe.bookphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import lorvarel.photobookdualframe.bookphotoeditor.Model.PhotoView;
import lorvarel.photobookdualframe.bookphotoeditor.uiActivity.EditActivity;
import lorvarel.photobookdualframe.bookphotoeditor.uiActivity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void pickedPhotoOpensUnderFrameOne() throws Exception {
        EditActivity edit = Start.edit(Start.photo(200, 100, Bitmap.CompressFormat.PNG)).get();
        RelativeLayout rlend = edit.findViewById(R.id.rlend);
        PhotoView photo = (PhotoView) rlend.getChildAt(0);
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // 3/5 of the 320 px square, aspect kept, offset by 1/5.
        assertEquals(192, shown.getWidth());
        assertEquals(96, shown.getHeight());
        assertEquals(64f, photo.getX(), 0);
        // Column 10 lies in the red left half. Column 180 is past the halfway column 96 of the
        // scaled bitmap, so it is blue.
        assertEquals(0xffff0000, shown.getPixel(10, 10));
        assertEquals(0xff0000ff, shown.getPixel(180, 10));
        Bitmap frame = ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.ivframe)).getDrawable()).getBitmap();
        assertEquals(0xffc82828, frame.getPixel(5, 5));
        // A pixel of 0 is fully transparent, so the photo shows through the frame there.
        assertEquals(0, frame.getPixel(360, 360));
        assertEquals("Edit photo", ((TextView) edit.findViewById(R.id.toolbar_title)).getText().toString());
        assertTrue(((ViewGroup) edit.findViewById(R.id.last)).getChildAt(0) instanceof AdView);
        // The frames list: frame 0, 1, 2 and one text art.
        assertEquals(4, ((RecyclerView) edit.findViewById(R.id.rvselect)).getAdapter().getItemCount());
    }

    @Test
    public void cancelledPickClosesTheApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(main);
        // A cancelled result with no data intent.
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void backAndHomeCloseTheEditScreen() throws Exception {
        File photo = Start.photo(200, 100, Bitmap.CompressFormat.PNG);
        EditActivity edit = Start.edit(photo).get();
        edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(edit.isFinishing());
        // A second, fresh edit screen on the same photo file, this time closed by the home button.
        edit = Start.edit(photo).get();
        shadowOf(edit).clickMenuItem(android.R.id.home);
        assertTrue(edit.isFinishing());
    }
}
