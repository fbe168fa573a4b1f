/*
 * Runs the whole app once, as on a device, to see and capture its first screen. The content
 * provider, media decoding and service binding are set up by hand because Robolectric does not do
 * them. The launcher activity is then built, made visible and handed its started service command.
 * Main-thread work is run in steps while background image loading finishes, and the visible text
 * is printed. Finally the drawn screen is saved as a PNG.
 */
package god;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import god.service.MusicService;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app as a user would, with Robolectric as the device: god.Application, then GodActivity
 * from its launcher intent with its MusicService. Prints the screen's texts and writes a picture of it
 * to target/screen.png. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {MediaSessionBridge.Session.class, MediaSessionBridge.Controller.class, MediaSessionBridge.Controls.class})
public class StartApp {
    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // What the device does for the app: its manifest's provider, sound decoding, and the service binding.
        Robolectric.setupContentProvider(PicassoProvider.class, "god.com.squareup.picasso");
        // Any source set on a MediaPlayer is treated as a 60000 ms sound with no preparation
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        // Binding to the service returns this instance's binder, so the activity and the test
        // share one MusicService.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), service.onBind(null));

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        GodActivity activity = Robolectric.buildActivity(GodActivity.class, launcher).setup().visible().get();
        // Robolectric only records started services, so the first recorded intent is passed to
        // onStartCommand by hand with flags 0 and start id 1.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        // Wallpapers are decoded on Picasso's threads, then shown on the main one.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        // The decor view has its laid-out size only because the activity was made visible; a zero
        // width or height would make createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // Resolved against the working directory; mkdirs creates target when it does not yet
        // exist.
        File png = new File("target/screen.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen picture: " + png.getAbsolutePath());
    }

    // Walks the view tree depth-first and prints non-empty texts in screen order; a GONE view
    // hides its whole subtree, while INVISIBLE views are still printed.
    private static void printTexts(View view) {
        if (view.getVisibility() == View.GONE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
