/*
 * Hosts a two-page pager, a web browser and a downloads list, above a sliding panel of links
 * waiting to be downloaded. openDownload picks an extension from a link and stores a PendingItem
 * in the shared IDMApp.pendingList, keyed by URL. updateDownloadableList then copies that map into
 * the adapter and expands the panel. Tapping a pending row opens a Save As dialog whose Download
 * button builds an IDMItem, hands it to DownloadStartHandler and removes the pending entry. A
 * static activity reference and a static IBackListener taken from page 0 connect the pager, back
 * key and toolbar download button to the web page.
 */
package idm.tube.video.manager.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.splash.SplashConfig;

import idm.tube.video.manager.IDMApp;
import idm.tube.video.manager.R;
import idm.tube.video.manager.bean.IDMItem;
import idm.tube.video.manager.bean.PendingItem;
import idm.tube.video.manager.blogic.AppInitializer;
import idm.tube.video.manager.blogic.NetworksMngr;
import idm.tube.video.manager.helpers.DownloadStartHandler;
import idm.tube.video.manager.helpers.NotificationMananger;
import idm.tube.video.manager.helpers.UpdateVideoListBuilder;
import idm.tube.video.manager.ui.adapter.PendingAdapter;
import idm.tube.video.manager.views.SlidingTabLayout;
import idm.tube.video.manager.views.SlidingTabLayout.TabColorizer;

import java.util.ArrayList;

public class BrowserActivity extends ActionBarActivity {

    protected static final String TAG = "MainActivity";

    /**
     * Identifiers handed to StartAppAd.init at the start of onCreate.
     */
    public static String DEV_ID = "YOUR_DEV_ID";
    public static String APP_ID = "YOUR_APP_ID";

    private ViewPager pager;
    private SlidingTabLayout tabs;

    private static BrowserActivity activity;

    /**
     * The last Save As dialog built by showDownloadAlert, kept so that a dialog still on screen is
     * dismissed before a new one opens.
     */
    private AlertDialog dialog;
    /**
     * The extension openDownload uses when force is set and no pattern in the URL matched.
     */
    private String fileExt = ".mp4";

    private SlidingUpPanelLayout mLayout;
    private ListView doListView;
    private PendingAdapter mDownloadableAdapter;

    private TextView textVideoFound;
    private TextView textVideoCount;
    private Button btnClearAll;
    private ImageView imgArrow;

    /**
     * Static so the static VPageAdapter can set it. It stays null until page 0 has been
     * instantiated, so every use checks for null first.
     */
    private static IBackListener listener;

    /**
     * Used as the name of each PendingItem that openDownload creates. setWebTitle replaces it,
     * while items already pending keep the old title.
     */
    private String title = "IDM Android";

    public void setWebTitle(String title) {
        this.title = title;
    }

    /**
     * A static nested class, so it reaches the activity only through the static activity field,
     * which must be set before the pager asks for pages.
     */
    private static class VPageAdapter extends FragmentPagerAdapter {

        public VPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Two fixed pages: 0 is the web browser and 1 the downloads list. Other code in the
            // activity compares against these indexes.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the web fragment; instantiateItem stores it as the static back listener,
            // so back, resume, pause and download go to it.
            Fragment fragment;
            if (position == 0) {
                fragment = WebBroswerFragment.getInstance(BrowserActivity.activity);
            } else {
                fragment = DownloadsFragment.getInstance(BrowserActivity.activity);

            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A recreated activity gets its pages back from the fragment manager without getItem,
            // so the back listener is taken from the page itself.
            Object fragment = super.instantiateItem(container, position);
            if (position == 0) {
                listener = (IBackListener) fragment;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return position == 0 ? "Web Browser" : "Downloads";
        }
    }

    @Override
    protected void onDestroy() {

        // AppInitializer.destroy runs for every destroyed instance, whether or not it is still the
        // one held in the static field.
        AppInitializer.destroy();
        // The static reference is cleared only if it still points at this instance, so a newer
        // instance that has already set it keeps its own.
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e(TAG, "onNewIntent");
        if (pager != null) {
            // Any new intent switches to the downloads page without animation.
            pager.setCurrentItem(1, false);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The splash is themed and the ad SDK initialised before super.onCreate, and the splash
        // receives the same saved state.
        SplashConfig conf = SplashConfig.getDefaultSplashConfig();
        conf.setTheme(SplashConfig.Theme.GLOOMY);
        StartAppAd.init(this, DEV_ID, APP_ID);
        StartAppAd.showSplash(this, savedInstanceState, conf);

        super.onCreate(savedInstanceState);
        // Static reference used by the page adapter and by refreshlist; cleared in onDestroy.
        activity = this;
        // Both singletons are created with this activity before the layout is inflated.
        NotificationMananger.getInstance(activity);

        AppInitializer.getInstance(activity);

        StartAppAd.showSlider(this);
        setContentView(R.layout.activity_main);

        doListView = (ListView) findViewById(R.id.list_downloadable);
        mDownloadableAdapter = new PendingAdapter(activity);
        doListView.setAdapter(mDownloadableAdapter);
        // Tapping a pending row opens the Save As dialog, prefilled with that item's name, URL and
        // extension.
        doListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index,
                                    long arg3) {
                PendingItem item = mDownloadableAdapter.getItem(index);
                showDownloadAlert(item._name, item._url, item._ext);
            }

        });


        pager = (ViewPager) findViewById(R.id.view_pager);
        tabs = (SlidingTabLayout) findViewById(R.id.tabs);
        // The toolbar download button is forwarded to the web page. Before page 0 exists, the tap
        // does nothing.
        findViewById(R.id.img_btn_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.download();
                }
            }
        });


        pager.setAdapter(new VPageAdapter(getSupportFragmentManager()));

        tabs.setDistributeEvenly(true);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            public void onPageScrollStateChanged(int arg0) {
            }

            // Selecting page 0 resumes the web page, collapses the panel and pauses the video list
            // builder. Page 1 does the reverse and hides the panel. mLayout is assigned further
            // down in onCreate, so this relies on page changes arriving after that point.
            public void onPageSelected(int pos) {
                if (pos == 0) {
                    if (listener != null) {
                        listener.onResumeWeb();
                    }
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    getSupportActionBar().setDisplayShowTitleEnabled(true);
                    mLayout.setPanelState(PanelState.COLLAPSED);

                    UpdateVideoListBuilder.getInstance(activity).pause();

                } else {
                    if (listener != null) {
                        listener.onPauseWeb();
                    }
                    // The bryt flag from the app config decides whether moving to the downloads
                    // page calls AppInitializer.shouldShowAd.
                    if (AppInitializer.getAppConfig().bryt) {
                        AppInitializer.shouldShowAd();
                    }
                    UpdateVideoListBuilder.getInstance(activity).resume();
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setDisplayShowTitleEnabled(true);
                    mLayout.setPanelState(PanelState.HIDDEN);

                }

            }
        });
        tabs.setCustomTabColorizer(new TabColorizer() {

            @Override
            public int getIndicatorColor(int arg0) {
                return Color.parseColor("#035152");
            }
        });
        // setViewPager binds the tabs to the pager after the page listener and colorizer are set.
        tabs.setViewPager(pager);

        // Start with the title and up arrow hidden. Either branch of onPageSelected turns the
        // title on at the first page change.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mLayout = (SlidingUpPanelLayout) findViewById(R.id.sl_main);
        textVideoFound = (TextView) findViewById(R.id.tv_video_found);
        textVideoCount = (TextView) findViewById(R.id.tv_video_count);
        btnClearAll = (Button) findViewById(R.id.btn_clear_all);
        imgArrow = (ImageView) findViewById(R.id.img_arrow);

        mLayout.setPanelSlideListener(new PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelExpanded(View panel) {

                imgArrow.setImageResource(R.drawable.btn_arrow_down);
            }

            @Override
            public void onPanelCollapsed(View panel) {
                // The arrow points up when the panel is collapsed and down when it is expanded.
                // Each collapse also calls AppInitializer.shouldShowAd.
                imgArrow.setImageResource(R.drawable.btn_arrow_up);
                AppInitializer.shouldShowAd();
            }

            @Override
            public void onPanelAnchored(View panel) {

            }

            @Override
            public void onPanelHidden(View panel) {

            }
        });

        // Start on the browser page.
        pager.setCurrentItem(0);

        btnClearAll.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the shared pending map. updateDownloadableList then shows a count of 0
                // and, on page 0, still expands the panel.
                IDMApp.pendingList.clear();
                updateDownloadableList();
            }
        });

    }

    /**
     * The rate flag from the app config chooses between a three-button rating dialog and a plain
     * exit confirmation. Only Exit or Yes calls finish; Rate Now and Cancel leave the activity
     * open.
     */
    private void finishApp() {

        // Built on a ContextThemeWrapper with Theme_AppCompat, so the dialog takes that theme
        // rather than the activity's.
        AlertDialog.Builder alBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_AppCompat));

        if (AppInitializer.getAppConfig().rate) {
            alBuilder.setTitle("Rate five star?");
            alBuilder.setMessage("Please take a moment to rate star and valuable comments,if you feel any problem please mail us before bad rating");
            alBuilder.setPositiveButton("Rate Now", new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    AppInitializer.getInstance(BrowserActivity.this).rateUs();

                }
            });
            alBuilder.setNegativeButton("Exit", new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();

                }
            });
            alBuilder.setNeutralButton("Cancel", null);
            alBuilder.create().show();
        } else {
            alBuilder.setTitle("Exit?");
            alBuilder.setMessage("Are you sure want to exit");
            alBuilder.setPositiveButton("Yes", new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();

                }
            });
            alBuilder.setNegativeButton("No", null);
            alBuilder.create().show();
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home button is treated as back and consumed. Any other item goes to the superclass
        // and returns its answer.
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
            }
            break;
            default: {

                return super.onOptionsItemSelected(item);
            }

        }
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Hides the up arrow again once creation, including any restored state, has finished.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

    }

    /**
     * A static entry point for other code; it does nothing when no activity is alive.
     */
    public static void refreshlist() {
        if (activity != null) {
            UpdateVideoListBuilder.getInstance(activity).refreshlist();
        }

    }

    @Override
    public void onBackPressed() {
        // Back is handled in order. On the downloads page it returns to the browser and calls
        // shouldShowAd. Otherwise an expanded panel is collapsed. Otherwise the web page is asked,
        // and finishApp runs when there is no listener or its onBackPressed returns true; a false
        // return keeps the activity open.
        int cItem = pager.getCurrentItem();
        if (cItem == 1) {
            pager.setCurrentItem(0, true);
            AppInitializer.shouldShowAd();
        } else if (mLayout != null && (mLayout.getPanelState() == PanelState.EXPANDED)) {
            mLayout.setPanelState(PanelState.COLLAPSED);
        } else if (cItem != 0 || listener == null || listener.onBackPressed()) {
            finishApp();
        }


    }

    /**
     * Implemented by the page-0 fragment. A true result from onBackPressed lets the activity offer
     * to exit.
     */
    public interface IBackListener {
        public boolean onBackPressed();

        public void onResumeWeb();

        public void onPauseWeb();

        public void download();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the video list builder whenever the activity leaves the foreground; onResume
        // restarts it before calling super.onResume.
        if (activity != null) {
            UpdateVideoListBuilder.getInstance(activity).pause();
        }

    }

    @Override
    public void onResume() {
        if (activity != null) {
            UpdateVideoListBuilder.getInstance(activity).resume();
        }
        super.onResume();

    }

    /**
     * Returns true when the URL is already pending or has just been added. It returns false for a
     * null URI, for a string under 10 characters, or for an unrecognised link without force.
     */
    public boolean openDownload(final Uri URI, boolean force) {
        boolean result = false;
        if (URI != null) {
            String url = URI.toString();
            if (url != null && url.length() >= 10) {

                String fileExt;
                // Patterns are tested in this order and the first match wins; the unescaped dot
                // matches any character. Only ".vob" and ".VOB" are matched in both cases.
                if (URI.toString().matches(".*.3gp.*")) {
                    fileExt = ".3gp";
                } else if (URI.toString().matches(".*.mp4.*")) {
                    fileExt = ".mp4";
                } else if (URI.toString().matches(".*.avi.*")) {
                    fileExt = ".avi";
                } else if (URI.toString().matches(".*.mp3.*")) {
                    fileExt = ".mp3";
                } else if (URI.toString().matches(".*.wmv.*")) {
                    fileExt = ".wmv";
                } else if (URI.toString().matches(".*.wma.*")) {
                    fileExt = ".wma";
                } else if (URI.toString().matches(".*.mpg.*")) {
                    fileExt = ".mpg";
                } else if (URI.toString().matches(".*.flv.*")) {
                    fileExt = ".flv";
                } else if (URI.toString().matches(".*.mkv.*")) {
                    fileExt = ".mkv";
                } else if (URI.toString().matches(".*.swf.*")) {
                    fileExt = ".swf";
                } else if (URI.toString().matches(".*.f4v.*")) {
                    fileExt = ".f4v";
                } else if (URI.toString().matches(".*.m2ts.*")) {
                    fileExt = ".m2ts";
                } else if (URI.toString().matches(".*.m3u8.*")) {
                    fileExt = ".m3u8";
                } else if (URI.toString().matches(".*.m3u.*")) {
                    fileExt = ".m3u";
                } else if (URI.toString().matches(".*.m4v.*")) {
                    fileExt = ".m4v";
                } else if (URI.toString().matches(".*.mpeg.*")) {
                    fileExt = ".mpeg";
                } else if (URI.toString().matches(".*.mts.*")) {
                    fileExt = ".mts";
                } else if (URI.toString().matches(".*.ogg.*")) {
                    fileExt = ".ogg";
                } else if (URI.toString().matches(".*.ogm.*")) {
                    fileExt = ".ogm";
                } else if (URI.toString().matches(".*.rmvb.*")) {
                    fileExt = ".rmvb";
                } else if (URI.toString().matches(".*.vob.*")) {
                    fileExt = ".vob";
                } else if (URI.toString().matches(".*.VOB.*")) {
                    fileExt = ".VOB";
                } else if (URI.toString().matches(".*.webm.*")) {
                    fileExt = ".webm";
                } else {
                    // An unrecognised link is accepted with the default ".mp4" exactly when force
                    // is set, and rejected otherwise.
                    if (force) {
                        fileExt = this.fileExt;
                    } else {
                        return false;
                    }

                }
                // A URL already in the map keeps its existing entry. The call still returns true,
                // and the panel is not refreshed.
                if (IDMApp.pendingList.containsKey(url)) {
                    result = true;
                } else {
                    // The generated file name is "Video_", then the current time in milliseconds,
                    // then the extension.
                    String fileName = "Video_" + System.currentTimeMillis() + fileExt;

                    IDMApp.pendingList.put(url, new PendingItem(title, fileName, url, fileExt, System.currentTimeMillis()));
                    updateDownloadableList();
                    result = true;
                }


            }

        }

        return result;
    }


    /**
     * Copies the shared pending map into the adapter on the calling thread. Then, on the UI
     * thread, it redraws the list, updates the counter and expands the panel.
     */
    public void updateDownloadableList() {

        ArrayList<PendingItem> list = new ArrayList<PendingItem>(IDMApp.pendingList.values());
        mDownloadableAdapter.setContents(list);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDownloadableAdapter.notifyDataSetChanged();
                int items = IDMApp.pendingList.size();

                textVideoCount.setText(items + "");
                // Any count above zero shows "Videos Found" and zero shows "Video Found". The
                // count is read when the runnable runs, so it can differ from the copied list if
                // the map changed in between.
                textVideoFound.setText(items > 0 ? "Videos Found" : "Video Found");
                openDownlable();
            }
        });


    }

    /**
     * Called after every pending-list update, so each new link brings the panel up while the
     * browser page is showing.
     */
    private void openDownlable() {
        // Only the browser page shows the panel; the downloads page keeps it hidden.
        if (pager.getCurrentItem() == 0 && !(mLayout.getPanelState() == PanelState.EXPANDED)) {
            mLayout.setPanelState(PanelState.EXPANDED);
        }

    }

    /**
     * Synchronized on the activity. With no network only a toast is shown, and nothing is queued.
     */
    public synchronized void showDownloadAlert(String filename, final String url, final String fileExt) {

        if (NetworksMngr.isNetworkAvailable(activity)) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            AlertDialog.Builder adb = new AlertDialog.Builder(this);

            View inputFilename = LayoutInflater.from(this).inflate(R.layout.dialog_input, null);
            final EditText userFilename = (EditText) inputFilename.findViewById(R.id.et_input_filename);

            userFilename.setText(filename);
            adb.setView(inputFilename);
            adb.setTitle("Save As:");
            adb.setPositiveButton("Download", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    IDMItem item = new IDMItem();
                    item._localPath = DownloadStartHandler.getInstance(activity).getPath().getAbsolutePath();
                    // An empty name falls back to "VID_" plus the current time in milliseconds.
                    // The extension stays in _ext and is not appended to the name.
                    item._fileName = (userFilename.getText() == null || userFilename.getText().length() == 0) ? "VID_" + System.currentTimeMillis() : userFilename.getText().toString();
                    item.status = "QUEUED";
                    item._duration = "";
                    item._url = url;
                    item._ext = fileExt;
                    // The download starts first, and only then is the URL removed from the pending
                    // map, so the refresh that follows no longer lists it.
                    download(item);
                    IDMApp.pendingList.remove(url);
                    updateDownloadableList();


                }

            });
            adb.setNegativeButton("Cancel", null);
            dialog = adb.create();
            dialog.show();
        } else {
            Toast.makeText(activity, "No Internet  Available\n Please check your Internet", Toast.LENGTH_LONG).show();
        }

    }


    private void download(IDMItem item) {

        // The handler's listener is cleared before the download starts. Afterwards the screen
        // moves to the downloads page with animation and calls AppInitializer.shouldShowAd.
        DownloadStartHandler.getInstance(this).setOnDownlUtilListener(null);


        DownloadStartHandler.getInstance(this).startDownload(item);
        pager.setCurrentItem(1, true);
        AppInitializer.shouldShowAd();


    }
}
