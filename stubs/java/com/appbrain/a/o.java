// Stand-in for the AppBrain ad SDK (not served by any registry): its remote settings. With no ad
// server here, every setting is its default.
package com.appbrain.a;

public final class o {

    private static final o INSTANCE = new o();

    public static o a() {
        return INSTANCE;
    }

    public double a(String key, double defaultValue) {
        return defaultValue;
    }

    public int a(String key, int defaultValue) {
        return defaultValue;
    }

    public String a(String key, String defaultValue) {
        return defaultValue;
    }

    /** The settings' id: none fetched. */
    public String d() {
        return null;
    }

    /** When the settings were fetched: never. */
    public long f() {
        return 0L;
    }

    public long h() {
        return 0L;
    }

    public String j() {
        return null;
    }

    public String l() {
        return null;
    }

    public String n() {
        return null;
    }
}
