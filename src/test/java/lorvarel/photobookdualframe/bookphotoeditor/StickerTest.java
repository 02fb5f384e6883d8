/*
 * Adds stickers and text art by tapping a tool and then an item in the shared list; each new
 * sticker is rlphoto's last child. isFocusable is read as the selected state. drawn() records what
 * a sticker paints by drawing it into a canvas whose drawBitmap only records its arguments.
 * Touches are given in rlphoto's coordinates and converted to window coordinates. The handle
 * positions follow from the content rect, its centre and its turn.
 */
package lorvarel.photobookdualframe.bookphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lorvarel.photobookdualframe.bookphotoeditor.Model.StickerView;
import lorvarel.photobookdualframe.bookphotoeditor.uiActivity.EditActivity;

/** Stickers from the sticker list and text art from the frames list, handled by touch. */
@RunWith(RobolectricTestRunner.class)
public class StickerTest {
    private EditActivity edit;
    private RecyclerView list;
    private RelativeLayout rlphoto;

    @Before
    public void open() throws Exception {
        edit = Start.edit(Start.photo(200, 100, Bitmap.CompressFormat.PNG)).get();
        list = edit.findViewById(R.id.rvselect);
        rlphoto = edit.findViewById(R.id.rlphoto);
    }

    private StickerView add(int tool, int position) {
        Start.tap(edit, edit.findViewById(tool));
        Start.tap(edit, Start.item(list, position));
        // A new sticker is appended, so the last child is the one just added.
        return (StickerView) rlphoto.getChildAt(rlphoto.getChildCount() - 1);
    }

    /** A tap at rlphoto's coordinates. */
    private void tap(float x, float y) {
        float[] p = Start.at(rlphoto, x, y);
        Start.tap(edit, p[0], p[1]);
    }

    private void drag(float x, float y, float toX, float toY) {
        float[] from = Start.at(rlphoto, x, y), to = Start.at(rlphoto, toX, toY);
        Start.drag(edit, from[0], from[1], to[0], to[1]);
    }

    /** What the sticker draws: its picture and matrix. */
    private static Object[] drawn(StickerView sticker) {
        final Object[] drawn = new Object[2];
        // Nothing is painted on the 1 x 1 canvas. The matrix is copied so that later changes by
        // the view don't alter what was recorded.
        sticker.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
                drawn[0] = bitmap;
                drawn[1] = new Matrix(matrix);
            }
        });
        return drawn;
    }

    @Test
    public void stickerIsSelectedMovedFlippedTurnedAndDeleted() {
        // stickers: sticker_01 (256 x 256 circle), sticker_02 (256 x 192 triangle)
        StickerView sticker = add(R.id.icsnap, 1);
        RectF rect = sticker.getContentRect();
        // sticker_02 is shown 160 x 120, centred on (160, 160): that is 80 to 240 across and 100
        // to 220 down.
        assertEquals(new RectF(80, 100, 240, 220), rect);
        // A new sticker starts unselected.
        assertFalse(sticker.isFocusable());
        tap(160, 160);
        assertTrue(sticker.isFocusable());
        // The drag moves the rect by (40, 20), putting its centre at (200, 180).
        drag(160, 160, 200, 180);
        assertEquals(new RectF(120, 120, 280, 240), sticker.getContentRect());
        // The flip handle is the bottom left corner.
        tap(120, 240);
        float[] values = new float[9];
        ((Matrix) drawn(sticker)[1]).getValues(values);
        // A negative x scale means the picture is mirrored left to right.
        assertTrue(values[Matrix.MSCALE_X] < 0);
        // The controller, bottom right (80, 60 from the centre), to (-90, 120): a quarter turn and
        // half as large again.
        drag(280, 240, 110, 300);
        rect = sticker.getContentRect();
        assertEquals(180, rect.width(), 0.5);
        assertEquals(240, rect.height(), 0.5);
        assertEquals(200, rect.centerX(), 0.5);
        // The delete handle, top left (-120, -90 from the centre), turned: (90, -120).
        tap(290, 60);
        assertEquals(-1, rlphoto.indexOfChild(sticker));
    }

    @Test
    public void oneSelectedAtATimeOnTopAndTapElsewhereDeselects() {
        // sticker_01 is square, so its rect is 80 to 240 both ways, and the triangle from position
        // 1 is added over it.
        StickerView circle = add(R.id.icsnap, 0);
        StickerView triangle = add(R.id.icsnap, 1);
        tap(160, 160);
        assertTrue(triangle.isFocusable());
        // Inside the circle's bounds, above the triangle's.
        tap(160, 90);
        assertTrue(circle.isFocusable());
        assertFalse(triangle.isFocusable());
        // Selecting a sticker brings it to the front.
        assertSame(circle, rlphoto.getChildAt(rlphoto.getChildCount() - 1));
        // (20, 20) lies outside both rects.
        tap(20, 20);
        assertFalse(circle.isFocusable());
    }

    @Test
    public void textArtTintedFromThePaletteStaysSelected() {
        // frames: thumb_frame_00000, 00001, 00002, thumb_text_00001
        StickerView art = add(R.id.icframe, 3);
        RectF rect = art.getContentRect();
        tap(rect.centerX(), rect.centerY());
        // The edit handle, top right, puts the palette in the list.
        tap(rect.right, rect.top);
        // The palette that replaces the frames list has 38 colours.
        assertEquals(38, list.getAdapter().getItemCount());
        // listColor[4] is #fe5f55.
        Start.tap(edit, Start.item(list, 4));
        Bitmap tinted = (Bitmap) drawn(art)[0];
        // A pixel inside the art takes the chosen colour, while the transparent corner keeps an
        // alpha of 0.
        assertEquals(0xfffe5f55, tinted.getPixel(80, 26));
        assertEquals(0, tinted.getPixel(0, 0) >>> 24);
        // Tinting leaves the art selected; only a tap outside it, above its top at y 5, clears
        // that.
        assertTrue(art.isFocusable());
        tap(rect.centerX(), 5);
        assertFalse(art.isFocusable());
    }
}
