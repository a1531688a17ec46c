/*
 * Checks the tab strip's titles and switching, and how a Downloads row shows progress figures put
 * into DataMaps. Tapping a tab and idling moves the pager. Page 1 shows the up arrow and page 0
 * hides it.
 */
package idm.tube.video.manager;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import idm.tube.video.manager.blogic.DataMaps;
import idm.tube.video.manager.helpers.DbHelper;
import idm.tube.video.manager.ui.BrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The tab strip, and a Downloads row's progress view. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    private static void tap(BrowserActivity browser, int tab) {
        ((ViewGroup) browser.findViewById(R.id.tabs)).getChildAt(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean upArrowShown(BrowserActivity browser) {
        // The up arrow is one bit of the action bar's display options.
        return (browser.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    @Test
    public void theTabsAreTitledByThePagesAndShowThemWhenTapped() {
        BrowserActivity browser = AppLauncher.launch();
        ViewGroup tabs = (ViewGroup) browser.findViewById(R.id.tabs);
        ViewPager pager = (ViewPager) browser.findViewById(R.id.view_pager);
        assertEquals("Web Browser", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Downloads", ((TextView) tabs.getChildAt(1)).getText().toString());

        tap(browser, 1);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(true, upArrowShown(browser));
        tap(browser, 0);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(false, upArrowShown(browser));
    }

    @Test
    public void aRowInProgressShowsItsPercentAndNoThumbnail() {
        BrowserActivity browser = AppLauncher.launch();
        // The entry id "42" matches the Long key 42L that the maps below use.
        DbHelper.addEntryToDbFile(browser, "42", "http://h/a.mp4", "IN_PROGRESS", browser.getFilesDir().getPath(),
                "a.mp4", ".mp4", "-", false, "");
        // 420 of 1000 bytes; the row shows the percent map's 42 as "42%" and the speed 2 as "2
        // KB/s". The 290000 ms left are 290 s, so 4 min 50 s, shown as "4:50".
        DataMaps.mDownloadSizeMap.put(42L, 420L);
        DataMaps.mTotalSizeMap.put(42L, 1000L);
        DataMaps.mNetworkSpeedMap.put(42L, 2L);
        DataMaps.mRemainingTimeMap.put(42L, 290000L);
        DataMaps.mDownloadPercentMap.put(42L, 42L);

        tap(browser, 1);
        View row = ((ListView) browser.findViewById(R.id.list)).getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.row_progressbar).getVisibility());
        assertEquals("42%", ((TextView) row.findViewById(R.id.row_progressbar)).getText().toString());
        // While a download is in progress its row shows the progress view and hides the thumbnail.
        assertEquals(View.GONE, row.findViewById(R.id.img_thumb).getVisibility());
        assertEquals("2 KB/s", ((TextView) row.findViewById(R.id.tv_row_speed)).getText().toString());
        assertEquals("Estimated time :4:50", ((TextView) row.findViewById(R.id.tv_row_file_path)).getText().toString());
    }
}
