/*
 * Controls one banner shown inside a FrameLayout. a() decides once per controller whether to
 * request an ad: it always does so in edit mode, for app search, or when certain flags or a local
 * server address are set; otherwise it requires device checks to pass and a sampled configured
 * share to allow it. It then picks the app-search, mediated or house source. Results reach
 * onAdLoaded, either through adCallback or directly, which stores the ad, redraws the container
 * and reports to the listener. f() turns measure specs into adHeight and posts a redraw.
 * trackImpression() then sends the impression URL at most once, once ad, height, focus and
 * visibility all hold.
 */
package com.appbrain.a;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.appbrain.AppBrainBanner;
import com.appbrain.BannerListener;

/**
 * Controller to display any banner.
 */
public final class w {

  /**
   * Interface an ad header has to implement.
   */
  interface a {
    String a();

    View a(int forAdHeight);
  }

  private a ad;
  private BannerListener listener;
  private int adHeight;
  private final FrameLayout container;
  private boolean impressionSent;
  private boolean requested;
  private boolean requestRunning;
  private final ak houseBanner;
  private final aq appSearchBanner;
  private final ar mediatedBanner;
  private boolean mediumSample;
  private String slotId;
  private AppBrainBanner.BannerSize bannerSize = AppBrainBanner.BannerSize.RESPONSIVE;

  /**
   * The app-search and mediated banners deliver their results through this callback; the content
   * is cast to a, so it must be an a or null.
   */
  private final cmn.m adCallback = new cmn.m() {
    @Override
    public void a(Object adContent) {
      onAdLoaded((a) adContent);
    }
  };

  /**
   * Creates a controller for the given container.
   */
  public w(FrameLayout container, y.m bannerAppSearch) {
    this.container = container;
    Context context = container.getContext();

    if (!container.isInEditMode()) {
      n.a().a(context, true, false);
    }
    houseBanner = new ak();
    appSearchBanner = new aq(bannerAppSearch);
    mediatedBanner = new ar();
  }

  private void onAdLoaded(a ad) {
    this.ad = ad;
    showAd();
    reportResult();
  }

  /**
   * Shows the loaded ad if there is one and the height is known.
   */
  private void showAd() {
    container.removeAllViews();
    if (adHeight != 0 && ad != null) {
      // The view is built for the current height, with the width filling the container; adHeight
      // may be WRAP_CONTENT in app-search mode.
      container.addView(ad.a(adHeight), LayoutParams.FILL_PARENT, adHeight);
    }
  }

  private void reportResult() {
    // Track the impression before notifying the listener.
    trackImpression();
    try {
      if (listener != null) {
        listener.onAdRequestDone(ad != null);
      }
    } finally {
      // Clearing the flag in finally means a listener that throws still leaves the controller able
      // to run a later a().
      requestRunning = false;
    }
  }

  private void trackImpression() {
    // impressionSent is never reset here, so each controller reports at most one impression, even
    // across repeated a() calls.
    if (impressionSent || ad == null || adHeight == 0 || !container.hasWindowFocus()
        || container.getVisibility() != View.VISIBLE || container.isInEditMode()) {
      return;
    }
    impressionSent = true;
    String url = ad.a();
    ae.a(container.getContext(), url);
  }

  /**
   * Requests an ad and reports the result to the listener.
   */
  public void a() {
    // requestRunning blocks re-entry until reportResult() finishes.
    if (requestRunning) {
      // A request is already running.
      return;
    }
    requestRunning = true;
    // Once a request has been made, later calls only re-report the stored result and never fetch
    // again.
    if (requested) {
      reportResult();
    } else {
      requested = true;

      boolean shouldMakeRequest;
      if (appSearchBanner.a() || cmn.i.a_4 || n.a().g()
          || ab.b.startsWith("http://192.168.") || container.isInEditMode()) {
        shouldMakeRequest = true;
      } else {
        cmn.i deviceInfo = cmn.i.a(container.getContext());
        // GINGERBREAD_MR1 is API level 10, so older platforms are skipped along with devices
        // failing the two device-info checks.
        shouldMakeRequest = deviceInfo.i() != -1
            && deviceInfo.k() >= 5000
            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1;
        if (shouldMakeRequest) {
          // Only the configured share of the requests is made.
          double sample = mediumSample ? o.a().a("bmedsample", 1.) :
            o.a().a("bsample", 1.);
          // Clamping keeps a bad config inside [0, 1]; for example, with bsample at 0.3,
          // Math.random() exceeds it about 70% of the time, so roughly 30% of requests go ahead.
          sample = Math.max(0., Math.min(1., sample));
          if (Math.random() > sample) {
            shouldMakeRequest = false;
          }
        }
      }

      if (!shouldMakeRequest) {
        // Passing null clears the container and reports false to the listener, and requestRunning
        // is still released.
        onAdLoaded(null);
        return;
      }

      z.a choice;
      if (container.isInEditMode()) {
        choice = new z.a(z.b.a, slotId);
      } else if (appSearchBanner.a()) {
        choice = new z.a(z.b.b, slotId);
      } else {
        choice = z.a().a(slotId);
      }

      String adSlotId = choice.b;
      if (adSlotId != null) {
        // Slot ids are cut to at most 10 characters; for example, a 14-character id keeps its
        // first 10.
        adSlotId = adSlotId.substring(0, Math.min(10, adSlotId.length()));
      }
      if (choice.a == z.b.b) {
        appSearchBanner.a(container.getContext(), listener, adCallback, adSlotId);
      } else if (choice.a == z.b.c) {
        mediatedBanner.a(container.getContext(), listener, adCallback, adSlotId);
      } else {
        // The house banner returns its ad synchronously, so the result is handled before a()
        // returns.
        onAdLoaded(houseBanner.a(container.getContext(), adSlotId, listener));
      }
    }
  }

  public void a(int adSlot) {
    houseBanner.a(adSlot);
  }

  public void a(AttributeSet attrs) {
    houseBanner.a(attrs);
    appSearchBanner.a(attrs);
  }

  /**
   * Sets the banner size.
   */
  public void a(AppBrainBanner.BannerSize value) {
    bannerSize = value;
  }

  public void a(BannerListener listener) {
    this.listener = listener;
  }

  public void a(boolean mediumSample, String slotId) {
    this.mediumSample = mediumSample;
    this.slotId = slotId;
  }

  public void b() {
    // After the first request this only retries the impression, for example once focus or
    // visibility arrive; before it, the first request starts only while the container is focused
    // and visible.
    if (requested) {
      trackImpression();
    } else if (container.hasWindowFocus() && container.getVisibility() == View.VISIBLE) {
      a();
    }
  }

  public void b(int margin) {
    houseBanner.b(margin);
  }

  public void c(int orientation) {
    houseBanner.c(orientation);
  }

  public void d(int gravity) {
    houseBanner.d(gravity);
  }

  public void e(int option) {
    appSearchBanner.a(option);
  }

  private int defaultHeight() {
    int height;
    switch (bannerSize) {
      case LARGE:
        height = 90;
        break;
      case RESPONSIVE:
        Context context = container.getContext();
        height = cmn.a.a().b(context) ? 90 : 50;
        break;
      default:
        height = 50;
        break;
    }
    // The base height is 90 for LARGE, 90 or 50 for RESPONSIVE depending on cmn.a.a().b(context),
    // and 50 otherwise, before conversion by cmn.n.b.
    return cmn.n.b(height);
  }

  public void f(int heightMeasureSpec) {
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);
    int newAdHeight;
    if (appSearchBanner.a()) {
      // With WRAP_CONTENT, adHeight becomes nonzero, so showAd() adds the ad with wrap-content
      // height.
      newAdHeight = LayoutParams.WRAP_CONTENT;
    } else if (heightMode == MeasureSpec.EXACTLY) {
      newAdHeight = heightSize;
    } else if (heightMode == MeasureSpec.AT_MOST) {
      // For example, an AT_MOST limit of 40 with a default of 50 gives 40, while a limit of 200
      // gives the default.
      newAdHeight = Math.min(heightSize, defaultHeight());
    } else {
      newAdHeight = defaultHeight();
    }

    // Redraws only when the height actually changes, so repeated measure passes with the same spec
    // do nothing.
    if (adHeight != newAdHeight) {
      adHeight = newAdHeight;
      // Posting defers the view changes until after the current measure pass, instead of altering
      // children while being measured.
      container.post(new Runnable() {
        @Override
        public void run() {
          showAd();
          // Track the impression once the ad has a height.
          trackImpression();
        }
      });
    }
  }
}
