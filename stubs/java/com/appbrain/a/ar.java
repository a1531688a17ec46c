// Stand-in for the AppBrain ad SDK (not served by any registry): the mediated banner, which would
// load other networks' ads; z never picks it here.
package com.appbrain.a;

import android.content.Context;

import com.appbrain.BannerListener;

public final class ar {

    public void a(Context context, BannerListener listener, cmn.m callback, String slotId) {
    }
}
