/*
 * Turns a view's touch events into swipe calls. onTouch feeds each event to a GestureDetector that
 * it builds from the view's context. The detector's onFling callback in GestureListener picks the
 * main axis, checks distance and speed, and calls one of the four onSwipe methods, which do
 * nothing unless a subclass overrides them.
 */
package OnSwipeTouchListener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Tells a fling right, left, down or up apart and calls the matching method. The fling must go
 * further along its main axis than across it.
 */
public class OnSwipeTouchListener_2 implements View.OnTouchListener {

    /**
     * Both limits are compared with absolute values: pixels of travel along the main axis, and
     * pixels per second of fling speed on that axis.
     */
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;

    private GestureDetector gestureDetector;

    public boolean onTouch(View v, MotionEvent event) {
        // Made on the first touch, as the view's context is needed.
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(v.getContext(), new GestureListener());
        }
        return gestureDetector.onTouchEvent(event);
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down makes onTouch return true for it, so the view keeps getting the
            // rest of the gesture and a fling can be seen at all.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();
            // Equal offsets take the vertical branch. Example: a fling from (0,0) to (150,40) at
            // 500 px/s sideways has 150 beating 40 and 100, so it gives onSwipeRight.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > SWIPE_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY) {
                    if (diffX > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                    return true;
                }
            } else if (Math.abs(diffY) > SWIPE_DISTANCE && Math.abs(velocityY) > SWIPE_VELOCITY) {
                if (diffY > 0) {
                    onSwipeBottom();
                } else {
                    onSwipeTop();
                }
                return true;
            }
            return false;
        }
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }
}
