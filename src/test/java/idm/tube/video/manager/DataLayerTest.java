/*
 * Tests the JSON download store through the list builder that reads it, plus two formatting
 * helpers. Entries are written with DbHelper, then the builder is refreshed and the main looper
 * idled before its static itemsList is read. Each row is reduced to "id status name" and sorted,
 * so the checks do not depend on list order. The size and timer helpers are checked at their
 * boundaries.
 */
package idm.tube.video.manager;

import android.os.Looper;

import idm.tube.video.manager.bean.IDMItem;
import idm.tube.video.manager.blogic.AppCommons;
import idm.tube.video.manager.helpers.DbHelper;
import idm.tube.video.manager.helpers.UpdateVideoListBuilder;
import idm.tube.video.manager.ui.BrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The download store as the list builder reads it, and the shared formatting rules. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @Test
    public void theStoreAddsReplacesAndRemovesEntriesOfTheList() throws Exception {
        BrowserActivity browser = AppLauncher.launch();
        File dir = browser.getFilesDir();
        // Only a.mp4 exists on disk; b.mp4 is stored with status FAILED and has no file.
        new File(dir, "a.mp4").createNewFile();

        // The status goes in as the stored constant but is listed as "Completed", as the expected
        // string shows.
        DbHelper.addEntryToDbFile(browser, "1", "http://h/a.mp4", "COMPLETED", dir.getPath(), "a.mp4", ".mp4", "1 kB", false, "00:10");
        DbHelper.addEntryToDbFile(browser, "2", "http://h/b.mp4", "FAILED", dir.getPath(), "b.mp4", ".mp4", "-", false, "");
        assertEquals("[1 Completed a.mp4, 2 Failed b.mp4]", listed(browser));

        // The same id again replaces the entry rather than adding one, so there are still two rows
        // and only the status changed.
        DbHelper.addEntryToDbFile(browser, "1", "http://h/a.mp4", "PAUSED", dir.getPath(), "a.mp4", ".mp4", "1 kB", false, "00:10");
        assertEquals("[1 Paused a.mp4, 2 Failed b.mp4]", listed(browser));

        DbHelper.removeEntryFromDbFile("1");
        assertEquals("[2 Failed b.mp4]", listed(browser));
    }

    private static String listed(BrowserActivity browser) {
        UpdateVideoListBuilder.getInstance(browser).refreshlist();
        // The rows are read only after idling, so any work the refresh queued on the main looper
        // has been applied to itemsList.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        for (IDMItem item : UpdateVideoListBuilder.itemsList) {
            rows.add(item._id + " " + item.status + " " + item._fileName);
        }
        Collections.sort(rows);
        return rows.toString();
    }

    @Test
    public void sizesReadInEitherUnitSystemAndNothingAsADash() {
        // Zero and negative sizes both read as a dash, whichever unit system is asked for.
        assertEquals("-", AppCommons.MakeSizeHumanReadable(0, true));
        assertEquals("-", AppCommons.MakeSizeHumanReadable(-1, false));
        assertEquals("999 B", AppCommons.MakeSizeHumanReadable(999, true));
        // With true the base is 1000, so 1500 is 1.5 kB; with false the base is 1024, so 1450 /
        // 1024 = 1.416 reads 1.4 KiB and 2097152 / 1048576 reads 2.0 MiB.
        assertEquals("1.5 kB", AppCommons.MakeSizeHumanReadable(1500, true));
        assertEquals("1.4 KiB", AppCommons.MakeSizeHumanReadable(1450, false));
        assertEquals("2.0 MiB", AppCommons.MakeSizeHumanReadable(2 * 1024 * 1024, false));
    }

    @Test
    public void timersShowHoursOnlyFromTheFirstHour() {
        // Below an hour minutes are not padded (59 s is 0:59). From 3600 s on hours lead: 3725 s
        // is 1 h, 2 min and 5 s, so 1:02:05.
        assertEquals("0:59", AppCommons.secondsToTimer(59));
        assertEquals("59:59", AppCommons.secondsToTimer(3599));
        assertEquals("1:00:00", AppCommons.secondsToTimer(3600));
        assertEquals("1:02:05", AppCommons.secondsToTimer(3725));
    }
}
