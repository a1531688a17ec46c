// Stand-in for the AppBrain ad SDK (not served by any registry): its one-time set-up. No test mode.
package com.appbrain.a;

import android.content.Context;

public final class n {

    private static final n INSTANCE = new n();

    private Context context;

    public static n a() {
        return INSTANCE;
    }

    /** Set up with the application's context. */
    public void a(Context context, boolean fromBanner, boolean fromOffer) {
        this.context = context.getApplicationContext();
    }

    /** Whether it was set up. */
    public boolean b() {
        return context != null;
    }

    /** Test mode: off. */
    public boolean g() {
        return false;
    }
}
