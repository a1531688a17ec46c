package com.appbrain.a;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;

import com.appbrain.AppBrainUserData;

import java.util.TimeZone;

/**
 * Creates ad requests.
 */
public final class aa {
  private static volatile AppBrainUserData userData = null;
  // Restriction flag set by the app; null when it was never set.
  private static volatile Boolean restricted = null;
  private final Context context;
  private static Long installTime = null;
  private final boolean useAdvertisingId;
  private boolean useLocation = false;

  /**
   * Creates a new {@link aa}.
   */
  private aa(Context context) {
    // The application context is held so the builder does not keep an Activity alive.
    this.context = context.getApplicationContext();
    useAdvertisingId = true;
    // The shared n instance is set up once, on first use by whichever builder gets here first.
    if (!n.a().b()) {
      n.a().a(context, false, false);
    }
  }

  /**
   * Creates a new {@link aa}.
   */
  public static aa a(Context context) {
    aa adRequestBuilder = new aa(context);
    adRequestBuilder.useLocation = true;
    return adRequestBuilder;
  }

  static void a(AppBrainUserData data) {
    userData = data;
  }

  static void a(boolean value) {
    restricted = value;
  }

  /**
   * Cached for the process; a missing package info or any failure caches 0 so the lookup is not
   * retried.
   */
  private static long getInstallTime(Context context) {
    if (installTime == null) {
      try {
        PackageInfo pi = context.getPackageManager().getPackageInfo(
            context.getPackageName(), 0);
        if (pi != null) {
          installTime = cmn.a.a().a(pi, pi.applicationInfo);
        } else {
          installTime = 0L;
        }
      } catch (Throwable e) {
        e.printStackTrace();
        installTime = 0L;
      }
    }
    return installTime;
  }

  private boolean isRestricted() {
    return cmn.i.a(context).r() || (restricted != null && restricted);
  }

  /**
   * Builds a new ad request from the device info, the remote config and the user data.
   */
  public com.appbrain.f.b.a a() {
    cmn.i deviceInfo = cmn.i.a(context);
    com.appbrain.f.b.a.a_2 builder = com.appbrain.f.b.a.aD();
    builder.a(SystemClock.elapsedRealtime());
    builder.b(System.currentTimeMillis());

    f.a adId = f.a(context).a();
    // useAdvertisingId is always true here, so the fallback branch runs only when no ad id is
    // available.
    if (useAdvertisingId && adId != null) {
      builder.q(adId.a());
      if (adId.b()) {
        builder.b(true);
      }
    } else {
      // Fall back to the values from the device info.
      builder.a(deviceInfo.g());
      builder.f(deviceInfo.f());
      builder.g(deviceInfo.e());
    }
    builder.b(deviceInfo.a());
    builder.c("" + deviceInfo.d());
    builder.d(deviceInfo.j());
    builder.e(Build.VERSION.RELEASE);

    builder.a(deviceInfo.b());
    builder.b(deviceInfo.h());
    builder.h(deviceInfo.l());
    builder.i(deviceInfo.m());
    builder.j(Build.DEVICE);
    builder.m(Build.PRODUCT);
    builder.k(deviceInfo.q());
    builder.l(Build.MODEL);
    builder.o(Build.VERSION.SDK_INT);
    // The offset is in milliseconds at the current instant, so daylight saving time is included.
    builder.n(TimeZone.getDefault().getOffset(System.currentTimeMillis()));

    o remoteConfig = o.a();
    builder.c(91);
    String configId = remoteConfig.d();
    if (configId != null) {
      builder.n(configId);
    }
    builder.d(remoteConfig.h());
    builder.e(remoteConfig.f());

    builder.c(getInstallTime(context) / 1000L);
    builder.f(deviceInfo.i());
    builder.g(deviceInfo.k());
    builder.h(deviceInfo.o());

    // Set connection type.
    try {
      ConnectivityManager connectivityManager =
          (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
      if (networkInfo == null) {
        // No active network.
        builder.i(1);
      } else {
        // Packs the network type and subtype into one number, e.g. type 1 with subtype 0 gives
        // 2000. Any type of 0 or above yields at least 1000, so it cannot be confused with 1 (no
        // network) or 0 (lookup failed).
        int typeNumber = 1000 * (networkInfo.getType() + 1) + networkInfo.getSubtype();
        builder.i(typeNumber);
      }
    } catch (Exception e) {
      builder.i(0);
    }
    builder.j(remoteConfig.j());
    builder.k(remoteConfig.l());
    builder.l(remoteConfig.n());
    builder.o(deviceInfo.n());
    builder.m(deviceInfo.p());
    String extra = remoteConfig.a("extra", null);
    if (extra != null) {
      builder.p(extra);
    }

    byte[] tid = au.b();
    if (tid != null) {
      builder.a(com.appbrain.b.c.a(tid));
    }
    byte[] logTid = au.c();
    if (logTid != null) {
      builder.b(com.appbrain.b.c.a(logTid));
    }
    builder.d(au.a() / 1000L);
    if (n.a().g()) {
      builder.a(true);
    }
    builder.r(deviceInfo.c());

    if (isRestricted()) {
      builder.d(true);
    }

    AppBrainUserData userData = aa.userData;
    if (userData != null) {
      // The app-supplied location is left out whenever isRestricted() is true.
      if (userData.getLocation() != null && !isRestricted()) {
        builder.a((float) userData.getLocation().getLatitude());
        builder.b((float) userData.getLocation().getLongitude());
      }
      if (userData.getBirthDate() != null) {
        builder.e(userData.getBirthDate().getTime() / 1000);
      }
      if (userData.getGender() != null && userData.getGender() != AppBrainUserData.Gender.UNKNOWN) {
        builder.c(userData.getGender() == AppBrainUserData.Gender.MALE);
      }
      if (userData.getKeywords() != null && userData.getKeywords().size() > 0) {
        // At most 10 keywords are sent, each cut to its first 15 characters.
        int left = 10;
        for (String keyword : userData.getKeywords()) {
          if (left-- <= 0) {
            break;
          }
          if (keyword.length() > 15) {
            keyword = keyword.substring(0, 15);
          }
          builder.s(keyword);
        }
      }
    }

    // The device's last known location is used only when no location has been set yet,
    // isRestricted() is false and the "useloc" config is 1, its default.
    if (!builder.g() && useLocation && !isRestricted()
        && o.a().a("useloc", 1) == 1) {
      Location loc = null;
      try {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Each provider is queried separately, so a failure of the GPS provider still lets the
        // network provider be tried.
        try {
          loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
          // Ignore
        }
        try {
          Location locNet = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
          // The newer of the two fixes wins; the network fix is also taken when there is no GPS
          // fix.
          if (loc == null || (locNet != null && locNet.getTime() > loc.getTime())) {
            loc = locNet;
          }
        } catch (Exception e) {
          // Ignore.
        }
        // Fixes older than 3,600,000 ms (one hour) are dropped.
        if (loc != null && loc.getTime() < System.currentTimeMillis() - 3600000) {
          // If location is older than an hour ago, we probably don't want to use it.
          loc = null;
        }
      } catch (Throwable t) {
        // Ignore
      }
      if (loc != null) {
        builder.a((float) loc.getLatitude());
        builder.b((float) loc.getLongitude());
      }
    }

    return builder.d();
  }
}
