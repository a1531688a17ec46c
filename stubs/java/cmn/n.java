// Stand-in for the AppBrain ad SDK's common code (not served by any registry): dp to pixels.
package cmn;

import android.content.res.Resources;

public final class n {

    public static int b(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
