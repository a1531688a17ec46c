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

  private a l;
  private BannerListener e;
  private int m;
  private final FrameLayout a_4;
  private boolean g;
  private boolean h_2;
  private boolean f;
  private final ak b_3;
  private final aq c_3;
  private final ar d;
  private boolean i_2;
  private String j;
  private AppBrainBanner.BannerSize k = AppBrainBanner.BannerSize.RESPONSIVE;

  private final cmn.m n_2 = new cmn.m() {
    @Override
    public void a(Object adContent) {
      a ad = (a) adContent;
      w.this.a(ad);
    }
  };

  /**
   * Creates a controller for the given container.
   */
  public w(FrameLayout container, y.m bannerAppSearch) {
    this.a_4 = container;
    Context context = container.getContext();

    if (!container.isInEditMode()) {
      n.a().a(context, true, false);
    }
    b_3 = new ak();
    c_3 = new aq(bannerAppSearch);
    d = new ar();
  }

  /**
   * An ad arriving as null still clears the container and reports a failed request.
   */
  private void a(a ad) {
    this.l = ad;
    c();
    d();
  }

  /**
   * Shows the loaded ad if there is one and the height is known.
   */
  private void c() {
    // A height of 0 means the height is not measured yet, so nothing is shown.
    a_4.removeAllViews();
    if (m != 0 && l != null) {
      a_4.addView(l.a(m), LayoutParams.FILL_PARENT, m);
    }
  }

  private void d() {
    // Track the impression before notifying the listener.
    e();
    try {
      if (e != null) {
        // The listener gets true only when an ad was loaded.
        e.onAdRequestDone(l != null);
      }
    } finally {
      // Cleared in finally, so a throwing listener does not block later requests.
      f = false;
    }
  }

  private void e() {
    // The impression is sent at most once, and only for a loaded, sized ad that is visible in a
    // focused window outside edit mode.
    if (g || l == null || m == 0 || !a_4.hasWindowFocus()
        || a_4.getVisibility() != View.VISIBLE || a_4.isInEditMode()) {
      return;
    }
    g = true;
    String url = l.a();
    ae.a(a_4.getContext(), url);
  }

  /**
   * Requests an ad and reports the result to the listener.
   */
  public void a() {
    // f blocks re-entry until d() finishes.
    if (f) {
      // A request is already running.
      return;
    }
    f = true;
    // Only the first call fetches an ad; later calls report the result of that first fetch again.
    if (h_2) {
      d();
    } else {
      h_2 = true;

      boolean shouldMakeRequest;
      if (c_3.a() || cmn.i.a_4 || n.a().g()
          || ab.b.startsWith("http://192.168.") || a_4.isInEditMode()) {
        shouldMakeRequest = true;
      } else {
        cmn.i deviceInfo = cmn.i.a(a_4.getContext());
        shouldMakeRequest = deviceInfo.i() != -1
            && deviceInfo.k() >= 5000
            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1;
        if (shouldMakeRequest) {
          // Only the configured share of the requests is made.
          double sample = i_2 ? o.a().a("bmedsample", 1.) :
            o.a().a("bsample", 1.);
          // Clamped to 0..1, so 1.5 behaves as 1. For example, 0.25 lets about a quarter of
          // requests through.
          sample = Math.max(0., Math.min(1., sample));
          if (Math.random() > sample) {
            shouldMakeRequest = false;
          }
        }
      }

      if (!shouldMakeRequest) {
        a((a) null);
        return;
      }

      z.a choice;
      if (a_4.isInEditMode()) {
        choice = new z.a(z.b.a, j);
      } else if (c_3.a()) {
        choice = new z.a(z.b.b, j);
      } else {
        choice = z.a().a(j);
      }

      String adSlotId = choice.b;
      if (adSlotId != null) {
        // Slot ids are cut to their first 10 characters.
        adSlotId = adSlotId.substring(0, Math.min(10, adSlotId.length()));
      }
      if (choice.a == z.b.b) {
        c_3.a(a_4.getContext(), e, n_2, adSlotId);
      } else if (choice.a == z.b.c) {
        d.a(a_4.getContext(), e, n_2, adSlotId);
      } else {
        a(b_3.a(a_4.getContext(), adSlotId, e));
      }
    }
  }

  public void a(int adSlot) {
    b_3.a(adSlot);
  }

  public void a(AttributeSet attrs) {
    b_3.a(attrs);
    c_3.a(attrs);
  }

  /**
   * Sets the banner size.
   */
  public void a(AppBrainBanner.BannerSize value) {
    k = value;
  }

  public void a(BannerListener listener) {
    this.e = listener;
  }

  public void a(boolean mediumSample, String slotId) {
    this.i_2 = mediumSample;
    this.j = slotId;
  }

  public void b() {
    if (h_2) {
      e();
    } else if (a_4.hasWindowFocus() && a_4.getVisibility() == View.VISIBLE) {
      a();
    }
  }

  public void b(int margin) {
    b_3.b(margin);
  }

  public void c(int orientation) {
    b_3.c(orientation);
  }

  public void d(int gravity) {
    b_3.d(gravity);
  }

  public void e(int option) {
    c_3.a(option);
  }

  private int f() {
    int height;
    switch (k) {
      case LARGE:
        height = 90;
        break;
      case RESPONSIVE:
        Context context = a_4.getContext();
        height = cmn.a.a().b(context) ? 90 : 50;
        break;
      default:
        height = 50;
        break;
    }
    // Default height is 90 for LARGE, 90 or 50 for RESPONSIVE depending on cmn.a.a().b(context),
    // and 50 for all other sizes.
    return cmn.n.b(height);
  }

  public void f(int heightMeasureSpec) {
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);
    int newAdHeight;
    if (c_3.a()) {
      // With WRAP_CONTENT, m becomes nonzero, so c() adds the ad with wrap-content height.
      newAdHeight = LayoutParams.WRAP_CONTENT;
    } else if (heightMode == MeasureSpec.EXACTLY) {
      newAdHeight = heightSize;
    } else if (heightMode == MeasureSpec.AT_MOST) {
      newAdHeight = Math.min(heightSize, f());
    } else {
      newAdHeight = f();
    }

    if (m != newAdHeight) {
      m = newAdHeight;
      // Posted so the children are not replaced during the measure pass that supplied this spec.
      // It runs only when the height changes.
      a_4.post(new Runnable() {
        @Override
        public void run() {
          c();
          // Track the impression once the ad has a height.
          e();
        }
      });
    }
  }
}
