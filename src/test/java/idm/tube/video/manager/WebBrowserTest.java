/*
 * Robolectric tests of BrowserActivity's browsing screen. Each test starts the activity through
 * AppLauncher, then drives the URL field, the WebView's shadowed clients and the buttons. It
 * checks what the WebView loaded, what the static IDMApp.pendingList holds, and what the slide-up
 * list and counters show. Page loads are simulated: history entries are pushed by hand and client
 * callbacks are called directly. The video test runs a local HttpServer that answers every request
 * with 2048 zero bytes, and stops it in finally.
 */
package idm.tube.video.manager;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sun.net.httpserver.HttpServer;

import idm.tube.video.manager.bean.PendingItem;
import idm.tube.video.manager.helpers.IConstants;
import idm.tube.video.manager.ui.BrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Web Browser tab: typing, finding videos for the slide-up list, the download button, back. */
@RunWith(RobolectricTestRunner.class)
public class WebBrowserTest {

    /**
     * Sets the text and then fires IME_ACTION_GO, as the keyboard's Go key would, so the field's
     * editor-action handling runs as it does for user input.
     */
    private static void type(BrowserActivity browser, String text) {
        EditText field = (EditText) browser.findViewById(R.id.et_url);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_GO);
    }

    @Test
    public void typedWordsSearchAddressesLoadAndBackWalksTheHistoryBeforeAskingToExit() {
        BrowserActivity browser = AppLauncher.launch();
        WebView web = (WebView) browser.findViewById(R.id.web_view);

        type(browser, "funny cats");
        // Input with a space counts as a search: it is appended to GOOGLE_SEARCH with the space
        // turned into '+'.
        assertEquals(IConstants.GOOGLE_SEARCH + "funny+cats", shadowOf(web).getLastLoadedUrl());
        // The history is pushed by hand, so the shadow WebView holds both pages before back is
        // pressed.
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        type(browser, "example.com");
        assertEquals("http://example.com", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());

        // With history to go back through, the first back press calls goBack once and shows no
        // dialog; the next one asks "Exit?".
        browser.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        browser.onBackPressed();
        assertEquals("Exit?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void videoLinksOfAPageFillTheSlideUpList() throws Exception {
        // Port 0 lets the system pick a free port. The 2048-byte body later shows as "2 kB" (2048
        // / 1024).
        HttpServer server = AppLauncher.serve(0, exchange -> AppLauncher.respond(exchange, 200, new byte[2048]));
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            BrowserActivity browser = AppLauncher.launch();
            WebView web = (WebView) browser.findViewById(R.id.web_view);
            WebViewClient client = shadowOf(web).getWebViewClient();
            // The title is received before the loads, so the clip found afterwards carries "Clips
            // page" as its title.
            shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Clips page");
            // Only the .mp4 resource is collected; page.html adds nothing, so the list holds one
            // item.
            client.onLoadResource(web, host + "/clip.mp4");
            client.onLoadResource(web, host + "/page.html");
            // Idling the main looper runs the UI updates that were posted, so the counter, label
            // and panel are up to date.
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(1, IDMApp.pendingList.size());
            PendingItem item = IDMApp.pendingList.get(host + "/clip.mp4");
            assertEquals("Clips page", item._title);
            assertEquals("1", ((TextView) browser.findViewById(R.id.tv_video_count)).getText().toString());
            assertEquals("Videos Found", ((TextView) browser.findViewById(R.id.tv_video_found)).getText().toString());
            SlidingUpPanelLayout panel = (SlidingUpPanelLayout) browser.findViewById(R.id.sl_main);
            AppLauncher.settle(panel);
            assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());

            // Loading a link already in the list returns true, so the WebView does not navigate,
            // and it adds no duplicate. Other links return false and load as usual.
            assertTrue(client.shouldOverrideUrlLoading(web, host + "/clip.mp4"));
            assertFalse(client.shouldOverrideUrlLoading(web, host + "/other.html"));
            assertEquals(1, IDMApp.pendingList.size());

            ListView list = (ListView) browser.findViewById(R.id.list_downloadable);
            // Each row's size comes from the local server, so the test waits until the row shows
            // "2 kB".
            AppLauncher.waitFor(() -> list.getChildCount() == 1
                    && "2 kB".equals(((TextView) list.getChildAt(0).findViewById(R.id.tv_dl_size)).getText().toString()));

            // An .m3u8 stream is collected as well, with the extension ".m3u8".
            client.onLoadResource(web, host + "/live.m3u8");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, list.getChildCount());
            // Row order is not assumed; the clip's row is picked by matching its title to
            // item._name.
            View clipRow = ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString().equals(item._name)
                    ? list.getChildAt(0) : list.getChildAt(1);
            // Clearing one row removes only that item; the stream stays in the list.
            clipRow.findViewById(R.id.itemClear).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(".m3u8", IDMApp.pendingList.get(host + "/live.m3u8")._ext);
            assertEquals(1, list.getChildCount());

            // Clear-all empties pendingList, and the label goes back to the singular "Video
            // Found".
            browser.findViewById(R.id.btn_clear_all).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(IDMApp.pendingList.isEmpty());
            assertEquals("Video Found", ((TextView) browser.findViewById(R.id.tv_video_found)).getText().toString());
        } finally {
            // stop(0) returns at once, and finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void theDownloadButtonOffersTheCurrentPage() {
        // Turning the screen makes the activity anew; its pages come back from the fragment manager.
        Intent next = AppLauncher.followSplash(AppLauncher.startSplash());
        // recreate() after setup() rebuilds the activity the way a rotation does, so the download
        // button is tested on the restored pages.
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, next).setup().recreate().get();
        type(browser, "example.com/watch?v=1");
        // The download button adds the current page's URL to pendingList with the extension
        // ".mp4".
        browser.findViewById(R.id.img_btn_download).performClick();
        assertEquals(".mp4", IDMApp.pendingList.get("http://example.com/watch?v=1")._ext);
    }
}
