// Stand-in for the AppBrain ad SDK's common code (not served by any registry): the device facts an
// ad request carries, read through Android's own APIs.
package cmn;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.UserManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Locale;

public final class i {

    /** Debug builds of the SDK request every banner; this is not one. */
    public static boolean a_4 = false;

    private final Context context;
    private final DisplayMetrics metrics;

    private i(Context context) {
        this.context = context.getApplicationContext();
        this.metrics = context.getResources().getDisplayMetrics();
    }

    public static i a(Context context) {
        return new i(context);
    }

    /** Language. */
    public String a() {
        return Locale.getDefault().getLanguage();
    }

    /** Country. */
    public String b() {
        return Locale.getDefault().getCountry();
    }

    public String c() {
        return Build.MANUFACTURER;
    }

    public int d() {
        return metrics.densityDpi;
    }

    public int e() {
        return metrics.heightPixels;
    }

    public int f() {
        return metrics.widthPixels;
    }

    public String g() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Network operator, as MCC and MNC. */
    public String h() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephony == null ? null : telephony.getNetworkOperator();
    }

    /** Type of the active network, -1 with none. */
    public int i() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info == null ? -1 : info.getType();
    }

    /** The app's version code. */
    public long j() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The app's heap limit in kB. */
    public int k() {
        return (int) (Runtime.getRuntime().maxMemory() / 1024);
    }

    public int l() {
        return context.getResources().getConfiguration().screenLayout;
    }

    public int m() {
        return context.getResources().getConfiguration().orientation;
    }

    public int n() {
        return Build.VERSION.SDK_INT;
    }

    public int o() {
        return context.getResources().getConfiguration().uiMode;
    }

    public String p() {
        return Build.BRAND;
    }

    /** The store that installed the app, if any. */
    public String q() {
        return context.getPackageManager().getInstallerPackageName(context.getPackageName());
    }

    /** Whether the user may not share the location. */
    public boolean r() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && ((UserManager) context.getSystemService(Context.USER_SERVICE))
                .getUserRestrictions().getBoolean(UserManager.DISALLOW_SHARE_LOCATION);
    }
}
