/*
 * Keeps the picture's pose as centre, scale, angle and flip, and rebuilds one matrix from them for
 * drawing, hit tests and bounds. A touch down picks a mode from the spot it hits; moves then
 * change the pose in that mode, and the release completes a tap on flip or delete. The mode lasts
 * only one gesture. Handles are drawn and touches taken only after setFocusable(true). The text,
 * colour, font, align, circle and edit values are only stored here for callers.
 */
package lorvarel.photobookdualframe.bookphotoeditor.Model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A sticker or a text in the editing area: a picture that fills no more than itself, in a view as
 * large as rlphoto, so its coordinates are rlphoto's. Selected is isFocusable(): only then it draws
 * its frame and handles (delete top left, edit top right when it has one, flip bottom left,
 * controller bottom right) and takes touches: a drag on the picture moves it, a drag on the
 * controller rotates and scales it about its centre, a tap on flip mirrors it, a tap on delete
 * removes it. Touches that miss it go on to the views beneath.
 */
public class StickerView extends View {
    /**
     * Modes of the current gesture; FLIP and DELETE act only on release.
     */
    private static final int NONE = 0, MOVE = 1, CONTROL = 2, FLIP = 3, DELETE = 4, EDIT = 5;

    private final boolean drawEdit;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * A handle's drawn radius in pixels; a touch counts as on the handle up to 1.5 times that
     * distance.
     */
    private final float handleRadius;
    private Bitmap bitmap;
    /** The picture's centre in this view, its scale and its angle in degrees. */
    private float centreX, centreY, scale = 1, angle;
    /**
     * placed false means the centring waits for the view's first size.
     */
    private boolean flipped, placed = true;
    private int mode = NONE;
    private float lastX, lastY;
    private boolean edit;
    private String text = "", color = "", font = "";
    private int align, circle;

    public StickerView(Context context, boolean drawEdit) {
        super(context);
        this.drawEdit = drawEdit;
        // 12 dp, e.g. 24 px at density 2, so a handle is hit within 36 px.
        handleRadius = DisplayUtil.dip2px(context, 12);
        paint.setStrokeWidth(DisplayUtil.dip2px(context, 2));
        setFocusable(false);
    }

    public boolean isDrawedit() {
        return drawEdit;
    }

    /**
     * Sets the picture. place: centred anew, unscaled and unturned (once the view has its size);
     * otherwise its place, size, angle and flip stay.
     */
    public void setWaterMark(Bitmap bitmap, boolean place) {
        this.bitmap = bitmap;
        if (place) {
            scale = 1;
            angle = 0;
            flipped = false;
            // Before layout the width is 0, so the centre becomes 0, 0 and placed turns false;
            // onSizeChanged then centres the picture, e.g. at 360, 360 for 720 x 720.
            placed = getWidth() > 0;
            centreX = getWidth() / 2f;
            centreY = getHeight() / 2f;
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Acts once per setWaterMark with place before layout; later resizes keep the pose.
        if (!placed) {
            placed = true;
            centreX = w / 2f;
            centreY = h / 2f;
        }
    }

    /** Maps the picture's own coordinates into this view's, flip left out. */
    private Matrix matrix() {
        // Centring the picture on the origin first makes scale and rotation act about its middle.
        // A 200 x 100 picture at scale 2, angle 0 and centre 360, 360 spans 160, 260 to 560, 460.
        Matrix matrix = new Matrix();
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postScale(scale, scale);
        matrix.postRotate(angle);
        matrix.postTranslate(centreX, centreY);
        return matrix;
    }

    /** The picture's corners: top left, top right, bottom right, bottom left, as x, y pairs. */
    private float[] corners() {
        // Corner i sits at points[2i], points[2i + 1], and that index is the handle number used by
        // isInHandle and onDraw.
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix().mapPoints(points);
        return points;
    }

    /** The bounds of the picture as drawn. */
    public RectF getContentRect() {
        // With a turn, this is the axis-aligned box around the picture, larger than it unless the
        // angle is a multiple of 90.
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix().mapRect(rect);
        return rect;
    }

    private boolean isInHandle(int corner, float x, float y) {
        float[] points = corners();
        return Math.hypot(x - points[2 * corner], y - points[2 * corner + 1]) <= handleRadius * 1.5f;
    }

    public boolean isInDelete(float x, float y) {
        return isInHandle(0, x, y);
    }

    public boolean isInEdit(float x, float y) {
        return drawEdit && isInHandle(1, x, y);
    }

    public boolean isInController(float x, float y) {
        return isInHandle(2, x, y);
    }

    public boolean isInFlip(float x, float y) {
        return isInHandle(3, x, y);
    }

    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
        // Redraws at once, so the frame and handles appear or vanish with selection.
        invalidate();
    }

    /** Tints the picture with that colour, keeping its alpha. */
    public void changeColor(int color) {
        int[] pixels = BitmapProcessing.pixels(bitmap);
        for (int i = 0; i < pixels.length; i++) {
            // Every pixel's RGB is replaced and its alpha kept, so only the shape remains:
            // 0x80123456 with 0xffff0000 gives 0x80ff0000, and the old colours are gone.
            pixels[i] = (pixels[i] & 0xff000000) | (color & 0xffffff);
        }
        bitmap = BitmapProcessing.bitmap(pixels, bitmap);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = matrix();
        if (flipped) {
            // preScale acts in the picture's own space before the pose, so the mirror is about its
            // own vertical axis. corners(), which leaves flip out, still puts the handles in
            // place.
            matrix.preScale(-1, 1, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        }
        canvas.drawBitmap(bitmap, matrix, paint);
        if (!isFocusable()) {
            return;
        }
        float[] p = corners();
        paint.setColor(Color.WHITE);
        // Joins corner i to the next, wrapping 3 back to 0, to outline the picture.
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            canvas.drawLine(p[2 * i], p[2 * i + 1], p[2 * j], p[2 * j + 1], paint);
        }
        // The handles, one colour each: delete red, edit orange, controller blue, flip green.
        int[] colors = {0xffe53935, drawEdit ? 0xfffb8c00 : 0, 0xff1e88e5, 0xff43a047};
        for (int i = 0; i < 4; i++) {
            // 0 marks the edit handle as absent when drawEdit is false.
            if (colors[i] != 0) {
                paint.setColor(colors[i]);
                canvas.drawCircle(p[2 * i], p[2 * i + 1], handleRadius, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on down passes the touch to the views beneath, and this view
                // gets no more events of that gesture.
                if (!isFocusable() || bitmap == null) {
                    return false;
                }
                // Handles are tested before the picture's box, so a handle over the picture wins;
                // where handles overlap, delete comes first.
                if (isInDelete(x, y)) {
                    mode = DELETE;
                } else if (isInController(x, y)) {
                    mode = CONTROL;
                } else if (isInEdit(x, y)) {
                    mode = EDIT;
                } else if (isInFlip(x, y)) {
                    mode = FLIP;
                } else if (getContentRect().contains(x, y)) {
                    mode = MOVE;
                } else {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MOVE) {
                    // Moves the centre by the finger's step since the last event.
                    centreX += x - lastX;
                    centreY += y - lastY;
                } else if (mode == CONTROL) {
                    // The handle follows the finger: the angle and distance from the centre
                    // change the picture's angle and scale alike.
                    float before = (float) Math.hypot(lastX - centreX, lastY - centreY);
                    float after = (float) Math.hypot(x - centreX, y - centreY);
                    // A finger going from 100 to 150 px from the centre makes the scale 1.5 times
                    // larger. The step is skipped with the finger on the centre, where before
                    // would divide by zero and after would shrink the picture to nothing.
                    if (before > 0 && after > 0) {
                        scale *= after / before;
                        // The atan2 difference can jump by 360 across the left axis; a 360 turn
                        // draws the same, so the angle needs no wrapping.
                        angle += (float) Math.toDegrees(Math.atan2(y - centreY, x - centreX)
                                - Math.atan2(lastY - centreY, lastX - centreX));
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Like a button, flip or delete happens only if the finger is released still on
                // the handle it went down on.
                if (mode == FLIP && isInFlip(x, y)) {
                    flipped = !flipped;
                    invalidate();
                } else if (mode == DELETE && isInDelete(x, y)) {
                    ((ViewGroup) getParent()).removeView(this);
                }
                mode = NONE;
                break;
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        // Stored after every event, down included, so the first move is measured from the down
        // point.
        lastX = x;
        lastY = y;
        return true;
    }

    /**
     * The edit flag and the text attributes below are kept for callers; drawing and touch handling
     * here never read them.
     */
    public boolean isEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public int getAlign() {
        return align;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public int getCircle() {
        return circle;
    }

    public void setCircle(int circle) {
        this.circle = circle;
    }
}
