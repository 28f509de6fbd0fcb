/*
 * Robolectric tests of the Xmas montage screen: opening with and without a photo, stepping through
 * frames, saving, sharing, opening the touch screen and rebuilding from its result. Helpers write
 * solid-colour JPEG photos to external storage and read back the montage bitmap, the greeting and
 * the single saved Navidad_ file. Building a new activity does not clear Xmas's static flags, so
 * freshProcess resets them first. Every test also installs Start's media lengths so that sounds
 * can finish.
 */
package alsadex.christmasphotomontages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class XmasTest {

    /**
     * The colour at (5,5) for three frames: SANTA is the first, a swipe right moves to BOLA, and a
     * swipe left from SANTA wraps round to HAPPY.
     */
    static final int SANTA = Color.rgb(200, 30, 30);
    static final int BOLA = Color.rgb(40, 160, 220);
    static final int HAPPY = Color.rgb(250, 80, 160);

    static File storage(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    static void writePhoto(String name, int color, int width, int height) throws Exception {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(storage(name))) {
            // Quality 100 keeps JPEG error small, and assertColor still allows for it.
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    static void assertColor(int expected, int actual) {
        // Compares the four 8-bit channels, blue at shift 0 up to alpha at 24, each within 12,
        // with the actual colour in hex as the message. Example: 0xFF0000FF against 0xFF0307F8
        // passes. Alpha is compared too, so TRANSPARENT expects alpha 0.
        for (int shift = 0; shift <= 24; shift += 8) {
            assertEquals(Integer.toHexString(actual), (expected >>> shift) & 0xff, (actual >>> shift) & 0xff, 12);
        }
    }

    @Before
    public void freshProcess() {
        Xmas.decodificado = false;
        Xmas.scalado = false;
        Xmas.modificado = false;
        Start.mediaDecoder();
    }

    private Xmas open() {
        return Robolectric.buildActivity(Xmas.class).setup().get();
    }

    private Bitmap montage(Activity activity) {
        ImageView view = activity.findViewById(R.id.imageView1);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private String greeting(Activity activity) {
        return ((EditText) activity.findViewById(R.id.editText1)).getText().toString();
    }

    private void swipe(Activity activity, float dx) {
        ImageView view = activity.findViewById(R.id.imageView1);
        long t = SystemClock.uptimeMillis();
        // Down at (150,200), a move halfway and up at the end, 50 ms apart. A dx of 300 covers 300
        // pixels in 100 ms, about 3000 px/s; a positive dx goes right.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150 + dx / 2, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 150 + dx, 200, 0));
    }

    private File saved() {
        // Exactly one Navidad_ file must exist. greetingSizeStaysWhenFramesChange calls this after
        // each of two saves, so both saves must leave a single such file.
        File[] saved = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.startsWith("Navidad_"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        return saved[0];
    }

    private static boolean whiteInRows(Bitmap picture, int fromY, int toY) {
        for (int y = fromY; y < toY; y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                int p = picture.getPixel(x, y);
                // White means all three channels above 230, which allows for JPEG noise.
                if (Color.red(p) > 230 && Color.green(p) > 230 && Color.blue(p) > 230) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void opensMontageOfShrunkPhotoUnderSantaWithGreetingAndSwipeHint() throws Exception {
        // A 2000 by 1500 photo, which the test then expects rewritten as 1600 by 1200.
        writePhoto("photo.jpg", Color.BLUE, 2000, 1500);
        Xmas activity = open();

        Bitmap montage = montage(activity);
        // (5,5) shows the frame; (150,200) falls inside the photo.
        assertColor(SANTA, montage.getPixel(5, 5));
        assertColor(Color.BLUE, montage.getPixel(150, 200));
        assertEquals("Merry Xmas & Happy New Year!", greeting(activity));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(storage("photo.jpg").getPath(), bounds);
        assertEquals(1600, bounds.outWidth);
        assertEquals(1200, bounds.outHeight);
        // Opening also starts the Swipe hint screen.
        assertEquals(Swipe.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutPhotoShowsPlaceholderAndSpanishGreetingOutsideEnglish() {
        Locale.setDefault(new Locale("de"));
        Xmas activity = open();

        // No photo was written, so the grey placeholder fills the photo's place.
        assertColor(Color.rgb(200, 200, 200), montage(activity).getPixel(150, 200));
        assertEquals("Feliz Navidad y próspero Año!", greeting(activity));
    }

    @Test
    public void swipesAndButtonsStepThroughFramesWithWrapAroundKeepingTheGreeting() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of every MediaPlayer as it is created.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Xmas activity = open();
        ((EditText) activity.findViewById(R.id.editText1)).setText("Felices fiestas");

        swipe(activity, 300);
        assertColor(BOLA, montage(activity).getPixel(5, 5));
        // Each change shows a toast, and the typed greeting survives it.
        assertEquals("Cambiando imágen...", ShadowToast.getTextOfLatestToast());
        assertEquals("Felices fiestas", greeting(activity));
        activity.findViewById(R.id.izquierda).performClick();
        assertColor(SANTA, montage(activity).getPixel(5, 5));
        swipe(activity, -300);
        assertColor(HAPPY, montage(activity).getPixel(5, 5));
        activity.findViewById(R.id.derecha).performClick();
        assertColor(SANTA, montage(activity).getPixel(5, 5));
        assertEquals("Felices fiestas", greeting(activity));

        // The music and one sound per switch, each released once it has played.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The music and four switches give five players. Two seconds of idling pass the 1000 ms
        // length set by Start.mediaDecoder, so each must have reached END.
        assertEquals(5, players.size());
        for (ShadowMediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }
    }

    @Test
    public void guardarWritesJpegWithGreetingOnTwoLines() {
        Xmas activity = open();
        activity.findViewById(R.id.button2).performClick();
        shadowOf(activity).clickMenuItem(R.id.menu_guardar);

        Bitmap saved = BitmapFactory.decodeFile(saved().getPath());
        // The save registers the file with exactly one content resolver insert.
        assertEquals(1, shadowOf(activity.getContentResolver()).getInsertStatements().size());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Foto guardada en: " + storage("Navidad_")));
        // On this 470 pixel high screen the lines stand at 800 and 864.
        assertTrue(whiteInRows(saved, 750, 800));
        assertTrue(whiteInRows(saved, 840, 870));
    }

    @Test
    public void shortGreetingIsSavedOnOneLine() {
        Xmas activity = open();
        ((EditText) activity.findViewById(R.id.editText1)).setText("Hola");
        shadowOf(activity).clickMenuItem(R.id.menu_guardar);

        Bitmap saved = BitmapFactory.decodeFile(saved().getPath());
        // Hola fits on one line: white near 800 but none in the band where a second line would
        // stand.
        assertTrue(whiteInRows(saved, 780, 820));
        assertFalse(whiteInRows(saved, 830, 870));
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void greetingSizeStaysWhenFramesChange() throws Exception {
        Xmas activity = open();
        shadowOf(activity).clickMenuItem(R.id.menu_guardar);
        byte[] first = Files.readAllBytes(saved().toPath());

        activity.findViewById(R.id.derecha).performClick();
        activity.findViewById(R.id.izquierda).performClick();
        shadowOf(activity).clickMenuItem(R.id.menu_guardar);
        assertArrayEquals(first, Files.readAllBytes(saved().toPath()));
    }

    @Test
    public void compartirOffersTheSavedFile() {
        Xmas activity = open();
        // Drains the Swipe hint started on opening, so the next started activity read is the
        // chooser.
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).clickMenuItem(R.id.menu_compartir);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Compartir imagen", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpg", send.getType());
        // The shared stream is the saved file, which saved() finds as the only Navidad_ file.
        assertEquals(Uri.fromFile(saved()), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void modificarNeedsPhotoThenOpensTouchScreenWithFrame() throws Exception {
        Xmas activity = open();
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).clickMenuItem(R.id.menu_modificar);
        assertEquals("Haz una foto primero!!!", ShadowToast.getTextOfLatestToast());
        // Without a photo nothing is started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        writePhoto("photo.jpg", Color.BLUE, 400, 300);
        // One step right from the first frame makes the frame number 1, which is passed as the
        // numero extra.
        activity.findViewById(R.id.derecha).performClick();
        shadowOf(activity).clickMenuItem(R.id.menu_modificar);
        Intent touch = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdaptTouchActivity.class.getName(), touch.getComponent().getClassName());
        assertEquals(1, touch.getIntExtra("numero", -1));
    }

    @Test
    public void cerrarClosesTheMontage() {
        Xmas activity = open();
        shadowOf(activity).clickMenuItem(R.id.menu_cerrar);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void afterChangeScaladoTheNextResultRebuildsFromEditedPhotoWithoutOffsets() throws Exception {
        writePhoto("photo.jpg", Color.BLUE, 400, 300);
        Xmas activity = open();
        // With the 400 by 300 photo placed normally, (290,400) is left transparent.
        assertColor(Color.TRANSPARENT, montage(activity).getPixel(290, 400));

        writePhoto("photom.jpg", Color.GREEN, 400, 300);
        shadowOf(activity).clickMenuItem(R.id.menu_modificar);
        // changeScalado is called before RESULT_OK arrives with no data, so the rebuild runs with
        // that state changed and reads the green photom.jpg.
        Intent touch = shadowOf(activity).peekNextStartedActivityForResult().intent;
        Xmas.changeScalado();
        shadowOf(activity).receiveResult(touch, Activity.RESULT_OK, null);

        // Green now covers both the point that was transparent and the centre: the edited photo is
        // drawn without the offsets that left (290,400) empty.
        assertColor(Color.GREEN, montage(activity).getPixel(290, 400));
        assertColor(Color.GREEN, montage(activity).getPixel(150, 200));
    }
}
