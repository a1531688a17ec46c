/*
 * Follows the real start path under native graphics and writes a PNG of each screen to
 * target/screens. The splash is saved as soon as it starts; BrowserActivity is saved after it is
 * built from the intent the splash starts and the main looper has idled. It then prints the config
 * text the splash passed on, which prints as null when no "text" extra came with the intent.
 */
package idm.tube.video.manager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import idm.tube.video.manager.ui.BrowserActivity;
import idm.tube.video.manager.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, not a test (surefire's patterns skip it): starts the launcher activity as the
 * launcher would, follows the splash into BrowserActivity and saves each screen under
 * target/screens/. Run with: mvn test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        SplashActivity splash = AppLauncher.startSplash();
        save(splash, "splash");
        Intent next = AppLauncher.followSplash(splash);
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, next).setup().get();
        // Idling runs the layout work queued on the main looper before the screen is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        save(browser, "browser");
        System.out.println("Reached " + browser.getClass().getSimpleName() + " (config: " + next.getStringExtra("text") + ")");
    }

    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size at four bytes per pixel; a zero width or height
        // makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        // mkdirs creates target/screens when it is absent and does nothing when it already exists.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Saved " + file);
    }
}
