/*
 * Drives the edit screen by taps on its tool icons and list items, then reads pixels from the
 * frame ImageView, the text art added to rlphoto and the PhotoView in rlend. Each test starts from
 * a fresh screen on a 200 x 100 PNG, so taps in one test never carry over to another.
 */
package lorvarel.photobookdualframe.bookphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lorvarel.photobookdualframe.bookphotoeditor.Model.PhotoView;
import lorvarel.photobookdualframe.bookphotoeditor.Model.StickerView;
import lorvarel.photobookdualframe.bookphotoeditor.uiActivity.EditActivity;

/** Frames, the frame look and the effects, from the edit screen's tools. */
@RunWith(RobolectricTestRunner.class)
public class FrameEffectTest {
    private EditActivity edit;
    private RecyclerView list;
    private ImageView frame;

    @Before
    public void open() throws Exception {
        edit = Start.edit(Start.photo(200, 100, Bitmap.CompressFormat.PNG)).get();
        list = edit.findViewById(R.id.rvselect);
        frame = edit.findViewById(R.id.ivframe);
    }

    private Bitmap shown(ImageView view) {
        // Returns null when nothing is shown, and takes any drawable to be a BitmapDrawable.
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void framesListPutsFramesAndTextArt() {
        Start.tap(edit, edit.findViewById(R.id.icframe));
        // frames: thumb_frame_00000, 00001, 00002, thumb_text_00001
        Start.tap(edit, Start.item(list, 2));
        // Item 2 shows a frame whose pixel at 5, 5 is opaque 0x285ac8; item 0, the first frame,
        // clears the image.
        assertEquals(0xff285ac8, shown(frame).getPixel(5, 5));
        Start.tap(edit, Start.item(list, 0));
        assertNull(shown(frame));
        // The colour tool has no removed frame to bring back.
        Start.tap(edit, edit.findViewById(R.id.icadjust));
        assertNull(shown(frame));
        Start.tap(edit, Start.item(list, 3));
        RelativeLayout rlphoto = edit.findViewById(R.id.rlphoto);
        // The art is added as the last child of rlphoto, drawn above the others.
        StickerView art = (StickerView) rlphoto.getChildAt(rlphoto.getChildCount() - 1);
        assertTrue(art.isDrawedit());
        assertEquals("", art.getText());
        // Half the 320 px screen wide, aspect of the 360 x 120 art kept.
        assertEquals(160, art.getContentRect().width(), 0.5);
        // At the 360 x 120 aspect, 160 wide is 160 x 120 / 360 = 53.3 high, within 0.5 of 53.
        assertEquals(53, art.getContentRect().height(), 0.5);
    }

    @Test
    public void colourToolCyclesGreyBlurOriginal() {
        Bitmap original = shown(frame);
        Start.tap(edit, edit.findViewById(R.id.icadjust));
        // The first tap turns the frame grey: (299 x 200 + 587 x 40 + 114 x 40) / 1000 = 87, which
        // is 0x57.
        Bitmap grey = shown(frame);
        // (200, 40, 40) as luma
        assertEquals(0xff575757, grey.getPixel(5, 5));
        // The frame's middle is transparent, and a transparent black pixel stays 0 with its alpha
        // kept.
        assertEquals(0, grey.getPixel(360, 360));
        Start.tap(edit, edit.findViewById(R.id.icadjust));
        Bitmap blurred = shown(frame);
        assertEquals(original.getPixel(5, 5), blurred.getPixel(5, 5));
        // The ring's inner edge (x = 72) is softened on both sides, in alpha, its colour kept.
        assertTrue(blurred.getPixel(71, 360) >>> 24 < 255);
        assertTrue(blurred.getPixel(72, 360) >>> 24 > 0);
        assertEquals(original.getPixel(5, 5) & 0xffffff, blurred.getPixel(72, 360) & 0xffffff);
        assertNotEquals(grey.getPixel(5, 5), blurred.getPixel(5, 5));
        Start.tap(edit, edit.findViewById(R.id.icadjust));
        // The third tap brings back a bitmap equal to the first pixel for pixel.
        assertTrue(original.sameAs(shown(frame)));
    }

    @Test
    public void effectsFilterThePhotoAndReplaceEachOther() {
        Start.tap(edit, edit.findViewById(R.id.iceffect));
        Start.idle();
        PhotoView photo = (PhotoView) ((RelativeLayout) edit.findViewById(R.id.rlend)).getChildAt(0);
        // effects: thumb_effect_00001 (none), 00002 (grey table), 00003 (warm table)
        Start.tap(edit, Start.item(list, 1));
        Bitmap grey = shown(photo);
        // The photo's left is pure red and its right pure blue, whose lumas are 299 x 255 / 1000 =
        // 76 (0x4c) and 114 x 255 / 1000 = 29 (0x1d).
        assertEquals(0xff4c4c4c, grey.getPixel(10, 10));
        assertEquals(0xff1d1d1d, grey.getPixel(190, 10));
        Start.tap(edit, Start.item(list, 2));
        // Warm: red up 15 % + 20, blue down 20 %, on the photo, not on the grey one.
        assertEquals(0xffff0000, shown(photo).getPixel(10, 10));
        // For the blue pixel, red becomes 0 + 20 = 20 (0x14) and blue 255 x 0.8 = 204 (0xcc); pure
        // red clips at 255.
        assertEquals(0xff1400cc, shown(photo).getPixel(190, 10));
        Start.tap(edit, Start.item(list, 0));
        // Item 0 leaves the original colours: red on the left and blue on the right.
        assertEquals(0xffff0000, shown(photo).getPixel(10, 10));
        assertEquals(0xff0000ff, shown(photo).getPixel(190, 10));
    }
}
