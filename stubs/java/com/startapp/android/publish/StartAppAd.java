// Stand-in for the StartApp ad SDK, which no registry serves: it shows no ad and fetches nothing.
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.startapp.android.publish.splash.SplashConfig;

public class StartAppAd {

    public static void init(Activity activity, String devId, String appId) {
    }

    public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config) {
    }

    public static void showSlider(Activity activity) {
    }

    /** The interstitial. */
    public static void showAd(Context context) {
    }
}
