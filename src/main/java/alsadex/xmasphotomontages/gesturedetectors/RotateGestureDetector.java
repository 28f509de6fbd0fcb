/*
 * Keeps the last angle of the line from pointer 0 to pointer 1 in mPrevAngle, where NaN means
 * there is no base. A move with a base stores the difference in mRotationDegreesDelta and calls
 * the listener, which reads it from getRotationDegreesDelta. A second finger going down sets the
 * base without a report.
 */
package alsadex.xmasphotomontages.gesturedetectors;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Follows the angle of the line from the first finger to the second and reports how far it
 * turned on each move event while two or more fingers are down.
 */
public class RotateGestureDetector {

    public static class SimpleOnRotateGestureListener {
        /**
         * The result is ignored by onTouchEvent.
         */
        public boolean onRotate(RotateGestureDetector detector) {
            return false;
        }
    }

    private final SimpleOnRotateGestureListener mListener;
    private float mPrevAngle = Float.NaN;
    private float mRotationDegreesDelta;

    public RotateGestureDetector(Context context, SimpleOnRotateGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Fingers are counted by index, which shifts when one goes up: start again.
        if (action == MotionEvent.ACTION_POINTER_UP || event.getPointerCount() < 2) {
            mPrevAngle = Float.NaN;
            return true;
        }
        // atan2 of dy and dx gives -180 to 180 degrees; fingers at (0,0) and (0,100) give 90
        // because y grows downward.
        float angle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
        // Example: an angle of 0 then 90, a clockwise turn on the screen, gives a delta of -90.
        if (action == MotionEvent.ACTION_MOVE && !Float.isNaN(mPrevAngle)) {
            // Crossing the +-180 line gives a whole turn more or less, which looks the same.
            mRotationDegreesDelta = mPrevAngle - angle;
            mListener.onRotate(this);
        }
        mPrevAngle = angle;
        return true;
    }

    /**
     * Degrees turned since the last event; positive is anticlockwise on the screen, whose y axis
     * points down.
     */
    public float getRotationDegreesDelta() {
        return mRotationDegreesDelta;
    }
}
