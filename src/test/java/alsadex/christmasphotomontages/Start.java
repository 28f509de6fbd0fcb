/*
 * Launches the manifest's launcher activity under Robolectric on a 360 by 640 dp xxhdpi screen,
 * draws the window into a bitmap and saves it as a PNG, then prints the file path and the
 * greeting. It makes no assertions. mediaDecoder is shared with XmasTest, which calls it before
 * each of its tests.
 */
package alsadex.christmasphotomontages;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app as Android would: the launcher activity of the manifest, with the photo named by
 * -Dphoto copied to external storage as photo.jpg. Writes a picture of the screen to
 * target/start.png. Run with: mvn test -Dtest=Start [-Dphoto=picture.jpg]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Start {

    /** A device's media decoder tells the length of each sound; Robolectric has none. */
    static void mediaDecoder() {
        // Every source reports a length of 1000 ms and no preparation delay, so players the app
        // creates can play to completion; XmasTest counts on this to see them end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void start() throws Exception {
        String photo = System.getProperty("photo", "");
        // With no -Dphoto the copy is skipped and the app starts without a photo.
        if (!photo.isEmpty()) {
            Files.copy(Paths.get(photo), new File(Environment.getExternalStorageDirectory(), "photo.jpg").toPath());
        }
        mediaDecoder();
        // The intent comes from the manifest, so whichever activity it names is the one started,
        // and the intent is passed on as Android would.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        View screen = activity.getWindow().getDecorView();
        // Sized from the decor view after setup has laid it out; at xxhdpi the 360 by 640 dp
        // screen is 1080 by 1920 pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // Made absolute so the printed path can be opened from any directory.
        File png = new File("target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png);
        System.out.println("Greeting: " + ((EditText) activity.findViewById(R.id.editText1)).getText());
    }
}
