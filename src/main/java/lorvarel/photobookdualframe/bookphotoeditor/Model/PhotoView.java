/*
 * Each touch event's pointers are mapped to parent coordinates, averaged into a centre and
 * measured into a span. These are compared with the values stored from the previous event to move
 * and scale the view itself. Storing them after every event, down ones included, means a finger
 * landing or lifting changes the reference without making the photo jump.
 */
package lorvarel.photobookdualframe.bookphotoeditor.Model;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * The photo under the frame. One finger drags it, two fingers scale it about their centre; each
 * change is reported to the listener.
 */
public class PhotoView extends ImageView {

    public interface OnPhotoListener {
        void onModifyPhoto(PhotoView photoView);
    }

    private OnPhotoListener listener;
    /** The last touch point (one finger) or fingers' centre (two), in the parent's coordinates. */
    private float lastX, lastY;
    /** The fingers' distance at the last move, 0 while only one finger is down. */
    private float lastSpan;

    public PhotoView(Context context) {
        super(context);
    }

    public void setListener(OnPhotoListener listener) {
        this.listener = listener;
    }

    public void setImage(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    /** Places the view at that offset in its parent. */
    public void setXY(float x, float y) {
        setX(x);
        setY(y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the first two pointers count; a third finger is ignored.
        int count = Math.min(event.getPointerCount(), 2);
        float x = 0, y = 0;
        for (int i = 0; i < count; i++) {
            // Parent coordinates stay still while the view moves, unlike its own, so points from
            // successive events can be compared.
            x += parentX(event.getX(i)) / count;
            y += parentY(event.getY(i)) / count;
        }
        float span = count < 2 ? 0 : (float) Math.hypot(parentX(event.getX(0)) - parentX(event.getX(1)),
                parentY(event.getY(0)) - parentY(event.getY(1)));
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            setX(getX() + x - lastX);
            setY(getY() + y - lastY);
            if (span > 0 && lastSpan > 0) {
                // From a span of 100 to 200 the factor is 2. With the centre at 200 and the
                // fingers at 300, the view shifts by -100, so the touched point, now 200 from the
                // centre, stays at 300.
                float factor = span / lastSpan;
                // Scaling keeps the point under the fingers' centre where it is.
                float centreX = getX() + getPivotX(), centreY = getY() + getPivotY();
                setX(getX() + (x - centreX) * (1 - factor));
                setY(getY() + (y - centreY) * (1 - factor));
                setScaleX(getScaleX() * factor);
                setScaleY(getScaleY() * factor);
            }
            if (listener != null) {
                listener.onModifyPhoto(this);
            }
        }
        // A finger going up leaves the other one's point as the next reference.
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            // The lifting finger is still counted in this event, so the other of the first two is
            // kept.
            int stays = event.getActionIndex() == 0 ? 1 : 0;
            x = parentX(event.getX(stays));
            y = parentY(event.getY(stays));
            span = 0;
        }
        lastX = x;
        lastY = y;
        lastSpan = span;
        return true;
    }

    private float parentX(float x) {
        // Applies the view's scale about its pivot: at x 100, pivot 50 and scale 2, local 60 maps
        // to 100 + 50 + 10 x 2 = 170.
        return getX() + getPivotX() + (x - getPivotX()) * getScaleX();
    }

    private float parentY(float y) {
        return getY() + getPivotY() + (y - getPivotY()) * getScaleY();
    }
}
