package idm.tube.video.manager;

import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import idm.tube.video.manager.blogic.AppInitializer;
import idm.tube.video.manager.helpers.DownloadStartHandler;
import idm.tube.video.manager.helpers.UpdateVideoListBuilder;
import idm.tube.video.manager.ui.BrowserActivity;
import idm.tube.video.manager.ui.SplashActivity;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does, and waits on its background work for the tests.
 */
public final class AppLauncher {

    /**
     * Builds SplashActivity from a launcher intent after clearing the app's statics. setup() runs
     * it through create, start and resume.
     */
    public static SplashActivity startSplash() {
        // Robolectric keeps the app's statics from one test to the next; a new process has none.
        AppInitializer.destroy();
        // Each class must declare a static field named _instance, or the reset fails the test.
        clear(UpdateVideoListBuilder.class);
        clear(DownloadStartHandler.class);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    /** The intent the splash starts once the update check answered. */
    public static Intent followSplash(SplashActivity splash) {
        final Intent[] next = new Intent[1];
        // The array carries the intent out of the lambda. getNextStartedActivity takes the intent
        // off the queue, so the first non-null read must be kept.
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0];
    }

    /** BrowserActivity as the splash opens it. */
    public static BrowserActivity launch() {
        Intent next = followSplash(startSplash());
        return Robolectric.buildActivity(BrowserActivity.class, next).setup().get();
    }

    /**
     * Polls for up to 20 s of wall time. Each round moves the paused main looper's clock by 20 ms,
     * then sleeps 20 ms of real time for the server and download threads. The condition gets one
     * last check before the timeout throws.
     */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void showDownloads(BrowserActivity browser) {
        ((ViewGroup) browser.findViewById(R.id.tabs)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows the Downloads tab and its row of that file, which opens the popup when tapped. */
    public static View downloadsRow(BrowserActivity browser, String fileName) {
        showDownloads(browser);
        ListView list = (ListView) browser.findViewById(R.id.list);
        // Only rows the ListView has laid out are children, so a row scrolled out of view is not
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (fileName.equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_row_filename)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row of " + fileName);
    }

    /** The titles of the popup a row click showed, and a click on the one given, if any. */
    public static List<String> popup(String choice) {
        // Reads the newest popup Robolectric recorded, so a row must have been clicked first.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            String title = ((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString();
            titles.add(title);
            if (title.equals(choice)) {
                // The loop goes on after the click so the full title list comes back. A choice
                // matching no title clicks nothing.
                menu.performItemClick(null, i, 0);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        return titles;
    }

    /** Lets the slide-up panel finish its slide, as the frames of a real screen would. */
    public static void settle(View panel) {
        // Five steps of 200 ms, 1 s in all, with computeScroll after each as a drawn frame would
        // call it.
        for (int frame = 0; frame < 5; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            panel.computeScroll();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A server on 127.0.0.1 (port 0: any free port). */
    public static HttpServer serve(int port, HttpHandler handler) throws IOException {
        // Port 0 lets the system pick a free port, read back through getAddress(). Backlog 0 takes
        // the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", handler);
        // A pooled executor lets one handler block, as the slow download does, while other
        // requests are still served.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    public static void respond(HttpExchange exchange, int status, byte[] body) throws IOException {
        // For HttpExchange, -1 means no body, while 0 would mean chunked with unknown length.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static void clear(Class<?> singleton) {
        try {
            // Static field, so set takes null as its object.
            Field instance = singleton.getDeclaredField("_instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
