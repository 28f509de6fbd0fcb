/*
 * Stores the y of pointers 0 and 1 after each two-finger event, with NaN in mPrevY0 meaning there
 * is no base. On a move it takes each finger's vertical step and, only when both steps share a
 * sign, stores their mean in mShovePixelsDelta and calls the listener.
 */
package alsadex.xmasphotomontages.gesturedetectors;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Reports how far two fingers moved up or down together on each move event. Fingers that move
 * vertically in opposite ways, as in a twist or a pinch, make no shove.
 */
public class ShoveGestureDetector {

    public static class SimpleOnShoveGestureListener {
        public boolean onShove(ShoveGestureDetector detector) {
            return false;
        }
    }

    private final SimpleOnShoveGestureListener mListener;
    private float mPrevY0 = Float.NaN;
    /**
     * Read only while mPrevY0 is a number, so its stale value after a reset never counts.
     */
    private float mPrevY1;
    private float mShovePixelsDelta;

    public ShoveGestureDetector(Context context, SimpleOnShoveGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Fingers are counted by index, which shifts when one goes up: start again.
        if (action == MotionEvent.ACTION_POINTER_UP || event.getPointerCount() < 2) {
            mPrevY0 = Float.NaN;
            return true;
        }
        float y0 = event.getY(0);
        float y1 = event.getY(1);
        if (action == MotionEvent.ACTION_MOVE && !Float.isNaN(mPrevY0)) {
            float d0 = y0 - mPrevY0;
            float d1 = y1 - mPrevY1;
            // A zero step from either finger also gives no shove. Example: steps of -100 and -100
            // give -100, a shove up; -10 and +10 give nothing.
            if (d0 * d1 > 0) {
                mShovePixelsDelta = (d0 + d1) / 2;
                mListener.onShove(this);
            }
        }
        mPrevY0 = y0;
        mPrevY1 = y1;
        return true;
    }

    /** Pixels the two fingers moved together since the last event; positive is down. */
    public float getShovePixelsDelta() {
        // Keeps the last shove's value when a move makes none.
        return mShovePixelsDelta;
    }
}
