// Stand-in for the AppBrain ad SDK (not served by any registry): impression tracking, which would
// call the ad server; the stand-in sends nothing.
package com.appbrain.a;

import android.content.Context;

public final class ae {

    public static void a(Context context, String url) {
    }
}
