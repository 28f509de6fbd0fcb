/*
 * Computes the mean point of the fingers on every event and keeps it in mPrevFocus. On a move it
 * subtracts the previous point into mFocusDelta and calls the listener, which reads the delta
 * through getFocusDelta. Up or cancel clears the stored point, so the first event of the next
 * gesture only sets a base.
 */
package alsadex.xmasphotomontages.gesturedetectors;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Follows the focus, the mean point of all fingers down, and reports how far it moved on each
 * move event. A finger going down or up starts the next delta from the new focus, so the image
 * does not jump.
 */
public class MoveGestureDetector {

    public static class SimpleOnMoveGestureListener {
        public boolean onMove(MoveGestureDetector detector) {
            // Returning true or false changes nothing, as onTouchEvent ignores the result.
            return false;
        }
    }

    private final SimpleOnMoveGestureListener mListener;
    private final PointF mFocusDelta = new PointF();
    private PointF mPrevFocus;

    public MoveGestureDetector(Context context, SimpleOnMoveGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mPrevFocus = null;
            return true;
        }
        // The finger going up still stands in its event; the focus is that of the fingers left.
        int leaving = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sumX = 0, sumY = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != leaving) {
                sumX += event.getX(i);
                sumY += event.getY(i);
                count++;
            }
        }
        // count is never zero: a pointer-up event has at least two fingers, so one is left.
        // Example: fingers at (0,0) and (100,50) give (50,25); when the second lifts, that event
        // gives (0,0), the base for the next move.
        PointF focus = new PointF(sumX / count, sumY / count);
        // Down and pointer events only reset the base; only moves report.
        if (action == MotionEvent.ACTION_MOVE && mPrevFocus != null) {
            mFocusDelta.set(focus.x - mPrevFocus.x, focus.y - mPrevFocus.y);
            mListener.onMove(this);
        }
        mPrevFocus = focus;
        return true;
    }

    /** How far the focus moved since the last event, in pixels. */
    public PointF getFocusDelta() {
        // The same PointF comes back every time and is overwritten by the next move, so a caller
        // that keeps it must copy it.
        return mFocusDelta;
    }
}
