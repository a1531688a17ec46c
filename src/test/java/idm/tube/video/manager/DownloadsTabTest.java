/*
 * Drives the Downloads tab over store entries written straight with DbHelper. Each test launches
 * the app afresh, and completed makes an empty file in the external files directory along with a
 * COMPLETED entry pointing to it. The test then clicks the row and picks an action from its popup.
 * Results are checked on disk, in the builder's static itemsList and in the intents the activity
 * starts. Dialogs are answered through confirm, which presses the positive button and idles.
 */
package idm.tube.video.manager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.internal.widget.ActivityChooserModel;
import android.support.v7.widget.ShareActionProvider;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import idm.tube.video.manager.bean.IDMItem;
import idm.tube.video.manager.helpers.DbHelper;
import idm.tube.video.manager.helpers.UpdateVideoListBuilder;
import idm.tube.video.manager.ui.BrowserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Downloads tab: its rows, their popup's actions and the options menu. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTabTest {

    private BrowserActivity browser;
    private File dir;

    @Before
    public void open() {
        browser = AppLauncher.launch();
        // Files and entries of these tests live in the external files directory.
        dir = browser.getExternalFilesDir(null);
    }

    private File completed(String id, String name) throws Exception {
        File file = new File(dir, name);
        file.createNewFile();
        // The size "1 kB" and the time "00:10" are stored as given; the file itself is empty.
        DbHelper.addEntryToDbFile(browser, id, "http://h/" + name, "COMPLETED", dir.getPath(), name, ".mp4", "1 kB", false, "00:10");
        return file;
    }

    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads itemsList as it stands, in its current order, without a refresh.
     */
    private static List<String> listed() {
        List<String> names = new ArrayList<>();
        for (IDMItem item : UpdateVideoListBuilder.itemsList) {
            names.add(item._fileName);
        }
        return names;
    }

    @Test
    public void aCompletedRowOffersItsActionsAndRenamesItsFile() throws Exception {
        File file = completed("1", "a.mp4");
        AppLauncher.downloadsRow(browser, "a.mp4").performClick();
        // A completed row offers these six actions in this order, and Rename is chosen.
        assertEquals("[Play, Rename, Delete, Re-download, Remove, Send]", AppLauncher.popup("Rename").toString());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_input_filename)).setText("b.mp4");
        confirm();
        assertFalse(file.exists());
        assertTrue(new File(dir, "b.mp4").exists());
        // Both the file on disk and the list carry the new name.
        assertEquals("[b.mp4]", listed().toString());
    }

    @Test
    public void playSendAndRedownloadHandTheFileOn() throws Exception {
        File file = completed("1", "a.mp4");
        AppLauncher.downloadsRow(browser, "a.mp4").performClick();
        AppLauncher.popup("Play");
        // The activity started is a chooser; the intent it wraps is in EXTRA_INTENT.
        Intent play = shadowOf(browser).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(file.getPath(), play.getData().getPath());

        AppLauncher.downloadsRow(browser, "a.mp4").performClick();
        AppLauncher.popup("Send");
        Intent send = shadowOf(browser).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Send carries the file's Uri in EXTRA_STREAM.
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));

        AppLauncher.downloadsRow(browser, "a.mp4").performClick();
        AppLauncher.popup("Re-download");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Save As:", shadowOf(dialog).getTitle());
        // Re-download opens the "Save As:" dialog filled with the current name.
        assertEquals("a.mp4", ((EditText) dialog.findViewById(R.id.et_input_filename)).getText().toString());
    }

    @Test
    public void deleteRemovesFileAndEntryWhileRemoveKeepsTheFile() throws Exception {
        File deleted = completed("1", "a.mp4");
        File removed = completed("2", "b.mp4");

        AppLauncher.downloadsRow(browser, "a.mp4").performClick();
        // The entry added last is listed first.
        assertEquals("[b.mp4, a.mp4]", listed().toString());
        AppLauncher.popup("Delete");
        confirm();
        // Polled rather than asserted at once, since the file and the list only have to change
        // after the confirm returns.
        AppLauncher.waitFor(() -> !deleted.exists() && listed().toString().equals("[b.mp4]"));

        AppLauncher.downloadsRow(browser, "b.mp4").performClick();
        AppLauncher.popup("Remove");
        confirm();
        // Remove drops the entry and keeps the file.
        assertTrue(removed.exists());
        assertEquals("[]", listed().toString());
    }

    @Test
    public void aRowWhoseFileIsGoneShowsMoved() throws Exception {
        // The entry is written before its file is deleted, so its row shows "Moved".
        completed("1", "a.mp4").delete();
        // An entry stored without its size is left out; the one before it stays.
        DbHelper.addEntryToDbFile(browser, "2", "http://h/b.mp4", "COMPLETED", dir.getPath(), "b.mp4", ".mp4", null, false, "00:10");
        TextView status = (TextView) AppLauncher.downloadsRow(browser, "a.mp4").findViewById(R.id.tv_row_dl_status);
        assertEquals("Moved", status.getText().toString());
        // b.mp4, stored with a null size, is not listed, while a.mp4 stays.
        assertEquals("[a.mp4]", listed().toString());
    }

    @Test
    public void theOptionsMenuSharesTheAppAndOpensMoreApps() {
        AppLauncher.showDownloads(browser);
        MenuItem share = shadowOf(browser).getOptionsMenu().findItem(R.id.action_share);
        assertTrue(MenuItemCompat.getActionProvider(share) instanceof ShareActionProvider);
        // The history model kept under the default file name holds the intent the share provider
        // sends; its text links to the app's store page by package id.
        Intent shared = ActivityChooserModel.get(browser, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME).getIntent();
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=idm.tube.video.manager"));

        shadowOf(browser).clickMenuItem(R.id.action_more);
        // The more action opens the URL held in the more_apps_url string.
        assertEquals(browser.getString(R.string.more_apps_url), shadowOf(browser).getNextStartedActivity().getDataString());
    }
}
