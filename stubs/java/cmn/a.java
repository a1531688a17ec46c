// Stand-in for the AppBrain ad SDK's common code (not served by any registry): package and screen
// facts, read through Android's own APIs.
package cmn;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;

public final class a {

    private static final a INSTANCE = new a();

    public static a a() {
        return INSTANCE;
    }

    /** When the package was first installed, in ms. */
    public long a(PackageInfo packageInfo, ApplicationInfo applicationInfo) {
        return packageInfo.firstInstallTime;
    }

    /** Whether the screen is large or bigger. */
    public boolean b(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
