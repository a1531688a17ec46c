// Stand-in for the AppBrain ad SDK (not served by any registry): the tracking ids the ad server
// would hand out (none here) and the time this process first used the SDK.
package com.appbrain.a;

public final class au {

    private static final long START = System.currentTimeMillis();

    public static long a() {
        return START;
    }

    public static byte[] b() {
        return null;
    }

    public static byte[] c() {
        return null;
    }
}
