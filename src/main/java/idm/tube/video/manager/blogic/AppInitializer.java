package idm.tube.video.manager.blogic;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.startapp.android.publish.StartAppAd;

import idm.tube.video.manager.R;
import idm.tube.video.manager.sync.Config;

/**
 * Holds the remote config that SplashActivity passed as the "text" extra, and the store and ad
 * actions. One instance, bound to the activity that created it until destroy().
 */
public class AppInitializer {

    /**
     * Stays tied to the first activity given to getInstance until destroy() clears it.
     */
    private static AppInitializer _instance;

    private final Activity activity;
    private final Config config;

    private AppInitializer(Activity activity) {
        this.activity = activity;
        // Without the extra, the config is built from an empty JSON object.
        String text = activity.getIntent().getStringExtra("text");
        this.config = new Config(text != null ? text : "{}");
    }

    /**
     * Later calls ignore their activity and return the existing instance.
     */
    public static AppInitializer getInstance(Activity activity) {
        if (_instance == null) {
            _instance = new AppInitializer(activity);
        }
        return _instance;
    }

    /**
     * This, shouldShowAd and showMoreOurApps need getInstance to have run since the last
     * destroy().
     */
    public static Config getAppConfig() {
        return _instance.config;
    }

    public static void shouldShowAd() {
        StartAppAd.showAd(_instance.activity);
    }

    /**
     * Opens the app's store page, or its web address when no store app takes it.
     */
    public void rateUs() {
        String packageName = activity.getPackageName();
        try {
            // Only a store app handles market:, so without one the web address below opens.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void showMoreOurApps() {
        _instance.activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(_instance.activity.getString(R.string.more_apps_url))));
    }

    /**
     * The next getInstance builds a new instance from that activity's intent.
     */
    public static void destroy() {
        _instance = null;
    }
}
