/*
 * Robolectric tests of the screen where the photo is moved, turned, zoomed and faded by fingers.
 * Each test starts AdaptTouchActivity over a 400 by 300 blue photo. touch feeds it synthetic
 * MotionEvents and returns the image view's matrix after each one, and scale and degrees read size
 * and turn from that matrix. The last two tests check the save menu item and the back dialog.
 */
package alsadex.christmasphotomontages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdaptTouchActivityTest {

    private AdaptTouchActivity activity;
    private ImageView image;

    @Before
    public void openWithPhoto() throws Exception {
        // Written before the activity is built, so the photo is there when setup runs its
        // creation.
        XmasTest.writePhoto("photo.jpg", Color.BLUE, 400, 300);
        activity = Robolectric.buildActivity(AdaptTouchActivity.class).setup().get();
        image = activity.findViewById(R.id.image);
    }

    /** Sends one event with a finger at each x, y pair, as a touch screen would. */
    private float[] touch(int action, float... xy) {
        // Pointer ids equal their indexes 0, 1 and so on; an odd trailing value is dropped.
        int fingers = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // A pointer-down must name the new finger's index in its action; here that is always the
        // last pair, so (150,130, 350,130) marks index 1.
        if (action == MotionEvent.ACTION_POINTER_DOWN) {
            action |= (fingers - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        }
        // Dispatch runs the view's touch handling before it returns, so the matrix read next
        // already holds this event's effect.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        return values;
    }

    private static float scale(float[] m) {
        // For a matrix that scales by s and turns by a, MSCALE_X is s cos a and MSKEW_Y is s sin
        // a, so their hypotenuse is s. Example: 0.4 at 90 degrees gives 0 and 0.4, hence 0.4.
        return (float) Math.hypot(m[Matrix.MSCALE_X], m[Matrix.MSKEW_Y]);
    }

    private static float degrees(float[] m) {
        // atan2 of s sin a and s cos a gives back a, whatever the scale.
        return (float) Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X]));
    }

    @Test
    public void dragMovesAndTwistTurnsThePhoto() {
        // The one-finger move of (50,30) must shift the translation by exactly that, and the
        // starting scale of 0.4 must stay.
        float[] before = touch(MotionEvent.ACTION_DOWN, 100, 100);
        float[] after = touch(MotionEvent.ACTION_MOVE, 150, 130);
        assertEquals(50, after[Matrix.MTRANS_X] - before[Matrix.MTRANS_X], 0.01);
        assertEquals(30, after[Matrix.MTRANS_Y] - before[Matrix.MTRANS_Y], 0.01);
        assertEquals(0.4, scale(after), 0.001);

        // The second finger at (350,130) makes the line point right; moving it to (150,330) makes
        // it point straight down, a 90 degree turn. The distance stays 200, so the scale holds.
        touch(MotionEvent.ACTION_POINTER_DOWN, 150, 130, 350, 130);
        float[] turned = touch(MotionEvent.ACTION_MOVE, 150, 130, 150, 330);
        assertEquals(90, degrees(turned), 0.01);
        assertEquals(0.4, scale(turned), 0.001);
    }

    @Test
    public void pinchZoomsWithinOneTenthAndTenTimes() {
        touch(MotionEvent.ACTION_DOWN, 0, 500);
        touch(MotionEvent.ACTION_POINTER_DOWN, 0, 500, 400, 500);
        // The assertion shows that the move to 800 only starts the zoom: 0.4 doubles once, on the
        // move from 800 to 1600, to 0.8.
        touch(MotionEvent.ACTION_MOVE, 0, 500, 800, 500);
        assertEquals(0.8, scale(touch(MotionEvent.ACTION_MOVE, 0, 500, 1600, 500)), 0.001);
        float span = 1600;
        // Five doublings would take 0.8 to 25.6; the limit holds it at 10, and one more doubling
        // shows it stays there.
        for (int i = 0; i < 5; i++) {
            span *= 2;
            touch(MotionEvent.ACTION_MOVE, 0, 500, span, 500);
        }
        assertEquals(10, scale(touch(MotionEvent.ACTION_MOVE, 0, 500, span * 2, 500)), 0.001);
        // Eight halvings from 10 would reach 0.039; the floor holds 0.1, and one more halving
        // shows it stays.
        for (int i = 0; i < 8; i++) {
            span /= 2;
            touch(MotionEvent.ACTION_MOVE, 0, 500, span, 500);
        }
        assertEquals(0.1, scale(touch(MotionEvent.ACTION_MOVE, 0, 500, span / 2, 500)), 0.001);
    }

    @Test
    public void twoFingerShoveChangesOpacityWithin0And255() {
        touch(MotionEvent.ACTION_DOWN, 100, 300);
        touch(MotionEvent.ACTION_POINTER_DOWN, 100, 300, 300, 300);
        // Both fingers going up 100 pixels take the alpha from 255 to 155, one step per pixel, up
        // making the photo less opaque. The next 400 pixels up would reach -245 and stop at 0; the
        // 1000 pixels down would reach 1000 and stop at 255.
        touch(MotionEvent.ACTION_MOVE, 100, 200, 300, 200);
        assertEquals(155, image.getImageAlpha());
        touch(MotionEvent.ACTION_MOVE, 100, -200, 300, -200);
        assertEquals(0, image.getImageAlpha());
        touch(MotionEvent.ACTION_MOVE, 100, 800, 300, 800);
        assertEquals(255, image.getImageAlpha());
    }

    @Test
    public void salvarCambiosWritesTheAdjustedPhotoAndOpensTheMontage() {
        shadowOf(activity).clickMenuItem(R.id.menu_salvar_cambios);

        Bitmap saved = BitmapFactory.decodeFile(XmasTest.storage("photo.jpg").getPath());
        // The saved file replaces photo.jpg and takes the view's size with width and height
        // swapped.
        assertEquals(image.getHeight(), saved.getWidth());
        assertEquals(image.getWidth(), saved.getHeight());
        // The photo, turned upright and shrunk to 0.4, sat in the top left corner; it is turned back.
        XmasTest.assertColor(Color.BLUE, saved.getPixel(80, image.getWidth() - 60));
        assertEquals("Generando fichero de imagen...", ShadowToast.getTextOfLatestToast());
        // Saving also starts Xmas and finishes this screen.
        assertEquals(Xmas.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAsksBeforeDiscarding() {
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Descartar cambios?", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs whatever the click posted to the main thread before the checks; the negative
        // button only closes the dialog, while the positive one finishes the screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
