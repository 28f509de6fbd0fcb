/*
 * Robolectric tests for the Info and Swipe screens. Info's button opens a store page in a viewer
 * and closes, and each screen closes itself after a set time. assertClosesAfter checks the time by
 * moving the main looper's clock to just short of the limit and then past it.
 */
package alsadex.christmasphotomontages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Opens the screen and checks that it closes itself once millis have passed, give or take the
     * opening. Robolectric's frames would move the clock along with the animations: they are paused.
     */
    private static void assertClosesAfter(Class<? extends Activity> screen, long millis) {
        ShadowChoreographer.setPaused(true);
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        // Example for Info: at 13800 ms it must still be open and by 14000 ms it must be
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis - 200));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void infoButtonOpensStorePageAndCloses() {
        Info info = Robolectric.buildActivity(Info.class).setup().get();
        info.findViewById(R.id.button1).performClick();

        Intent store = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Only the start of the address is checked.
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/"));
        assertTrue(info.isFinishing());
    }

    @Test
    public void infoClosesItselfAfter14Seconds() {
        assertClosesAfter(Info.class, 14000);
    }

    @Test
    public void swipeHintClosesByButtonOrAfterFourSeconds() {
        Swipe swipe = Robolectric.buildActivity(Swipe.class).setup().get();
        // The button is checked on a first instance and the timeout on a fresh one, so the click
        // cannot hide a missing timer.
        swipe.findViewById(R.id.button1).performClick();
        assertTrue(swipe.isFinishing());

        assertClosesAfter(Swipe.class, 4200);
    }
}
