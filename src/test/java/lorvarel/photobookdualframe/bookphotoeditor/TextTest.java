/*
 * Tests the text editor. The text tool opens it, typing fills both the field and a preview, and
 * the option buttons style the preview. Done (the same menu item that saves in SaveShareTest)
 * turns the text into a StickerView carrying that text, colour, font, alignment and circle
 * setting. An existing text sticker reopens through its edit handle or a double tap, and Done then
 * updates it in place. Back and home close the editor without adding or changing anything.
 */
package lorvarel.photobookdualframe.bookphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import lorvarel.photobookdualframe.bookphotoeditor.Model.StickerView;
import lorvarel.photobookdualframe.bookphotoeditor.uiActivity.EditActivity;

/** The text editor: adding a text sticker, and editing it again. */
@RunWith(RobolectricTestRunner.class)
public class TextTest {
    private EditActivity edit;
    private RelativeLayout rlphoto;
    private EditText edtext;
    private TextView preview;

    @Before
    public void open() throws Exception {
        edit = Start.edit(Start.photo(200, 100, Bitmap.CompressFormat.PNG)).get();
        rlphoto = edit.findViewById(R.id.rlphoto);
        edtext = edit.findViewById(R.id.edtext);
        preview = edit.findViewById(R.id.afltext);
        // Robolectric's legacy text has next to no width: padding gives the preview a real size.
        preview.setPadding(40, 20, 40, 20);
    }

    /**
     * Only StickerView children count, so the photo and any other child of rlphoto are skipped;
     * the list keeps child order.
     */
    private List<StickerView> stickers() {
        List<StickerView> stickers = new ArrayList<>();
        for (int i = 0; i < rlphoto.getChildCount(); i++) {
            if (rlphoto.getChildAt(i) instanceof StickerView) {
                stickers.add((StickerView) rlphoto.getChildAt(i));
            }
        }
        return stickers;
    }

    private void type(String text) {
        edtext.setText(text);
        // Runs work posted by the change so that the preview is up to date before the checks.
        Start.idle();
    }

    private void done() {
        shadowOf(edit).clickMenuItem(R.id.menu_crop);
        Start.idle();
    }

    private void tapInPhoto(float x, float y) {
        float[] p = Start.at(rlphoto, x, y);
        Start.tap(edit, p[0], p[1]);
    }

    @Test
    public void typedTextIsStyledAndAdded() {
        Start.tap(edit, edit.findViewById(R.id.ictext));
        View rltext = edit.findViewById(R.id.rltext);
        assertEquals(View.VISIBLE, rltext.getVisibility());
        type("Hi");
        assertEquals("Hi", preview.getText().toString());
        RecyclerView options = edit.findViewById(R.id.rvtext);
        // The font button fills the shared options list with fonts; the colour button later
        // refills it with colours.
        Start.tap(edit, edit.findViewById(R.id.ivchangefont));
        // fonts: DejaVuSerif-Bold.ttf (the main font), Roboto-Light.ttf
        assertEquals(2, options.getAdapter().getItemCount());
        Start.tap(edit, Start.item(options, 1));
        Start.tap(edit, edit.findViewById(R.id.ivchangecolor));
        // Colour index 4 gives #fe5f55, the same entry as in StickerTest's palette.
        Start.tap(edit, Start.item(options, 4));
        assertEquals(0xfffe5f55, preview.getCurrentTextColor());
        Start.tap(edit, edit.findViewById(R.id.ivalign));
        // One tap on the align button leaves the preview left-aligned, which the sticker then
        // records as align 2.
        assertEquals(Gravity.LEFT, preview.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        Start.tap(edit, edit.findViewById(R.id.ivcircle));
        // The circle button sets a shadow radius of 1.6 on the preview, recorded on the sticker as
        // circle 1.
        assertEquals(1.6f, preview.getShadowRadius(), 0);
        done();
        assertEquals(View.GONE, rltext.getVisibility());
        StickerView text = stickers().get(0);
        assertEquals("Hi", text.getText());
        assertEquals("#fe5f55", text.getColor());
        assertEquals("fonts/Roboto-Light.ttf", text.getFont());
        assertEquals(2, text.getAlign());
        assertEquals(1, text.getCircle());
        // The sticker takes the preview's width, padding included.
        assertEquals(preview.getWidth(), text.getContentRect().width(), 0.5);

        // Empty text adds nothing; back closes the editor and keeps the screen.
        Start.tap(edit, edit.findViewById(R.id.ictext));
        // Done with nothing typed adds no sticker; the count of 1 at the end shows this.
        done();
        Start.tap(edit, edit.findViewById(R.id.ictext));
        type("Lost");
        // With the editor open, back closes only the editor: the typed text is dropped and the
        // activity stays.
        edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, rltext.getVisibility());
        assertEquals(1, stickers().size());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void textReopensByEditHandleAndDoubleTapAndUpdatesInPlace() throws Exception {
        Start.tap(edit, edit.findViewById(R.id.ictext));
        type("Hi");
        done();
        StickerView text = stickers().get(0);
        RectF rect = text.getContentRect();
        // The first tap selects the sticker, which shows its handles.
        tapInPhoto(rect.centerX(), rect.centerY());
        // The edit handle, top right.
        tapInPhoto(rect.right, rect.top);
        assertEquals("Hi", edtext.getText().toString());
        // Reopening an existing text changes the toolbar title from its usual value.
        assertEquals("Edit text", ((TextView) edit.findViewById(R.id.toolbar_title)).getText().toString());
        type("Ho");
        done();
        assertEquals(1, stickers().size());
        assertEquals("Ho", text.getText());
        // Replacing the text keeps the sticker's centre where it was.
        assertEquals(rect.centerX(), text.getContentRect().centerX(), 0.5);
        assertEquals(rect.centerY(), text.getContentRect().centerY(), 0.5);

        // A double tap on it opens it too (the taps before are long past); cancelling leaves it
        // as it was.
        Thread.sleep(350);
        tapInPhoto(rect.centerX(), rect.centerY());
        tapInPhoto(rect.centerX(), rect.centerY());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.rltext).getVisibility());
        assertEquals("Ho", edtext.getText().toString());
        // Home cancels the reopened editor, so the sticker keeps "Ho".
        shadowOf(edit).clickMenuItem(android.R.id.home);
        Start.tap(edit, edit.findViewById(R.id.ictext));
        type("New");
        // Text added from the tool after a cancelled edit becomes a second sticker and does not
        // replace the first.
        done();
        assertEquals(2, stickers().size());
        assertEquals("Ho", text.getText());
    }
}
