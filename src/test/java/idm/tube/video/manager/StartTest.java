/*
 * Checks the splash's two outcomes. With no active network, it waits exactly two seconds of looper
 * time, then starts BrowserActivity without a "text" extra. With a config server on the port taken
 * from config_url, the served body is passed on unchanged as "text". A config with rate true then
 * makes back press ask for a rating, and accepting opens the store page.
 */
package idm.tube.video.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import com.sun.net.httpserver.HttpServer;

import idm.tube.video.manager.ui.BrowserActivity;
import idm.tube.video.manager.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The start: SplashActivity, its update check, and the config it hands to BrowserActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void withoutNetworkTheSplashOpensTheBrowserAfterItsWait() {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The clock is read before the splash starts, so the two seconds are measured from before
        // its creation.
        long start = SystemClock.uptimeMillis();
        SplashActivity splash = AppLauncher.startSplash();

        // Idles up to 1999 ms after start, minus the time setup already used, so nothing has
        // started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(start + 1999 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(splash).getNextStartedActivity());
        // One more millisecond reaches 2000 ms, and the browser intent appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.hasExtra("text"));
    }

    @Test
    public void theServedConfigAsksForARatingOnExit() throws Exception {
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.config_url)).getPort();
        HttpServer server = AppLauncher.serve(port, exchange -> AppLauncher.respond(exchange, 200, "{\"rate\":true}".getBytes()));
        try {
            Intent next = AppLauncher.followSplash(AppLauncher.startSplash());
            assertEquals("{\"rate\":true}", next.getStringExtra("text"));
            BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, next).setup().get();

            browser.onBackPressed();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Rate five star?", shadowOf(dialog).getTitle());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("market://details?id=idm.tube.video.manager",
                    shadowOf(browser).getNextStartedActivity().getDataString());
        } finally {
            // Stopping in finally frees that fixed port even when an assertion fails.
            server.stop(0);
        }
    }
}
