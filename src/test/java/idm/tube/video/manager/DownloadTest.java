/*
 * Runs the whole save path against a local HTTP server. saveAs hands a URL to the WebView client's
 * onLoadResource, taps the found item in the slide-up list and confirms the "Save As:" dialog.
 * entry then polls the JSON store until its single entry reaches the status wanted. The server
 * answers 404 for /missing.mp4 and a partial body for any Range request. For /slow.mp4 it sends
 * half the file, then holds the connection until the latch is released; any other path gets the
 * whole file. range keeps the last Range header, so the resume test can check the offset asked
 * for.
 */
package idm.tube.video.manager;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import idm.tube.video.manager.blogic.DataMaps;
import idm.tube.video.manager.dl.DownloadTask;
import idm.tube.video.manager.helpers.DbHelper;
import idm.tube.video.manager.ui.BrowserActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A found video saved through "Save As:", against a server on 127.0.0.1; pause and resume. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * 64 * 1024 = 65536 bytes, so HALF is 32768.
     */
    private static final byte[] VIDEO = new byte[64 * 1024];
    private static final int HALF = VIDEO.length / 2;

    static {
        for (int i = 0; i < VIDEO.length; i++) {
            // The byte cast wraps i modulo 256, so bytes vary by offset and a resume from the
            // wrong place would fail the array compare.
            VIDEO[i] = (byte) i;
        }
    }

    /**
     * One count, released either by the pause test or by stop, so a handler held on /slow.mp4
     * never outlives the test.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Written on the server's executor threads and read on the test thread, hence volatile.
     */
    private volatile String range;
    private HttpServer server;
    private BrowserActivity browser;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system choose a free port; saveAs reads it back from
        // server.getAddress().
        server = AppLauncher.serve(0, exchange -> {
            String path = exchange.getRequestURI().getPath();
            range = exchange.getRequestHeaders().getFirst("Range");
            if (path.equals("/missing.mp4")) {
                AppLauncher.respond(exchange, 404, new byte[0]);
            } else if (range != null) {
                // Stripping every non-digit turns "bytes=32768-" into 32768, the start offset, and
                // the 206 body is the file from there to its end.
                int from = Integer.parseInt(range.replaceAll("\\D", ""));
                AppLauncher.respond(exchange, 206, Arrays.copyOfRange(VIDEO, from, VIDEO.length));
            } else if (path.equals("/slow.mp4")) {
                // Half the file, then the connection drops once the test lets it.
                exchange.sendResponseHeaders(200, VIDEO.length);
                exchange.getResponseBody().write(VIDEO, 0, HALF);
                // Flushing pushes the first half to the client, so it can count HALF bytes before
                // the connection is held.
                exchange.getResponseBody().flush();
                try {
                    // Blocks only this executor thread; the cached pool still serves other
                    // requests meanwhile.
                    release.await();
                } catch (InterruptedException ignored) {
                }
                // Closing after HALF of the declared VIDEO.length bytes ends the body short.
                exchange.close();
            } else {
                AppLauncher.respond(exchange, 200, VIDEO);
            }
        });
    }

    @After
    public void stop() {
        // Releasing first lets a handler blocked in await return before the server stops with no
        // delay.
        release.countDown();
        server.stop(0);
    }

    /** Opens the app, lets the page load the link, and downloads it from the slide-up list. */
    private void saveAs(String path, String name) {
        browser = AppLauncher.launch();
        WebView web = (WebView) browser.findViewById(R.id.web_view);
        // Calling onLoadResource directly acts as if the page had loaded that URL, and idling lets
        // the slide-up list show it.
        shadowOf(web).getWebViewClient().onLoadResource(web, "http://127.0.0.1:" + server.getAddress().getPort() + path);
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) browser.findViewById(R.id.list_downloadable)).getChildAt(0).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Save As:", shadowOf(dialog).getTitle());
        // null keeps the name the dialog offers; an empty string exercises the empty-name rule.
        if (name != null) {
            ((EditText) dialog.findViewById(R.id.et_input_filename)).setText(name);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The store's only entry, once it has the status given. */
    private static JSONObject entry(String status) throws Exception {
        // A one-slot array lets the lambda hand its result out.
        final JSONObject[] entry = new JSONObject[1];
        AppLauncher.waitFor(() -> {
            try {
                JSONObject store = new JSONObject(DbHelper.readDbFile());
                // Only a store of exactly one entry counts. Each keys() call makes a new iterator,
                // so both calls return that entry's single key, which is copied into the entry as
                // "id".
                entry[0] = store.length() == 1 ? store.getJSONObject(store.keys().next()).put("id", store.keys().next()) : null;
                return entry[0] != null && entry[0].getString("status").equals(status);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return entry[0];
    }

    private static byte[] file(JSONObject entry) throws Exception {
        // The saved file lies at the entry's path under its stored filename.
        return Files.readAllBytes(new File(entry.getString("path"), entry.getString("filename")).toPath());
    }

    @Test
    public void aFoundVideoDownloadsToItsFileWithANotification() throws Exception {
        saveAs("/clip.mp4", null);
        // After saving, the pager has moved to page 1, the Downloads tab.
        assertEquals(1, ((ViewPager) browser.findViewById(R.id.view_pager)).getCurrentItem());

        JSONObject entry = entry("COMPLETED");
        assertTrue(entry.getString("filename").matches("Video_\\d+\\.mp4"));
        assertArrayEquals(VIDEO, file(entry));
        NotificationManager notifications = (NotificationManager) browser.getSystemService(Context.NOTIFICATION_SERVICE);
        // The finished download leaves exactly one notification.
        assertEquals(1, shadowOf(notifications).size());

        // Saving it again under the same name starts nothing.
        AppLauncher.downloadsRow(browser, entry.getString("filename")).performClick();
        AppLauncher.popup("Re-download");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Still one entry after the re-download is confirmed under the same name.
        assertEquals(1, new JSONObject(DbHelper.readDbFile()).length());
    }

    @Test
    public void anEmptyNameSavesAsVidWithTheExtension() throws Exception {
        saveAs("/clip.mp4", "");
        // An empty name gives the prefix VID_ rather than Video_ that the default name carries.
        assertTrue(entry("COMPLETED").getString("filename").matches("VID_\\d+\\.mp4"));
    }

    @Test
    public void aMissingVideoEndsFailed() throws Exception {
        saveAs("/missing.mp4", null);
        String name = entry("FAILED").getString("filename");
        // The toast joins the filename with the server's status code.
        assertEquals(name + ": http error code: 404", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPausedDownloadResumesWhereItStopped() throws Exception {
        saveAs("/slow.mp4", null);
        // The store key, read as a long, is the key used in the DataMaps maps.
        long id = Long.parseLong(entry("IN_PROGRESS").getString("id"));
        // Waits until the client has counted the whole first half, so the pause takes place at
        // exactly HALF bytes.
        AppLauncher.waitFor(() -> Long.valueOf(HALF).equals(DataMaps.mDownloadSizeMap.get(id)));
        String name = entry("IN_PROGRESS").getString("filename");

        AppLauncher.downloadsRow(browser, name).performClick();
        AppLauncher.popup("Pause");
        entry("PAUSED");
        DownloadTask paused = DataMaps.dtMap.get(id);
        // With the task paused, releasing the latch lets the server end the held connection; the
        // old task must reach FINISHED before Resume, so the two never run at once.
        release.countDown();
        AppLauncher.waitFor(() -> paused.getStatus() == AsyncTask.Status.FINISHED);

        AppLauncher.downloadsRow(browser, name).performClick();
        AppLauncher.popup("Resume");
        assertArrayEquals(VIDEO, file(entry("COMPLETED")));
        // The resumed request asked for "bytes=32768-", the point where the first half stopped.
        assertEquals("bytes=" + HALF + "-", range);
    }
}
