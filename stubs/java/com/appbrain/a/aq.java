// Stand-in for the AppBrain ad SDK (not served by any registry): the app-search banner, which this
// app never turns on.
package com.appbrain.a;

import android.content.Context;
import android.util.AttributeSet;

import com.appbrain.BannerListener;

public final class aq {

    public aq(y.m appSearch) {
    }

    /** Whether the app-search banner is on: never. */
    public boolean a() {
        return false;
    }

    public void a(Context context, BannerListener listener, cmn.m callback, String slotId) {
    }

    public void a(AttributeSet attrs) {
    }

    public void a(int option) {
    }
}
