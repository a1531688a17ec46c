// Stand-in for the AppBrain ad SDK (not served by any registry): the advertising id, which Google
// Play services would give; there are none here, so there is no id.
package com.appbrain.a;

import android.content.Context;

public final class f {

    /** An advertising id, and whether the user limits ad tracking. */
    public abstract static class a {
        public abstract String a();

        public abstract boolean b();
    }

    public static f a(Context context) {
        return new f();
    }

    public a a() {
        return null;
    }
}
