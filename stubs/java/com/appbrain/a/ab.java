// Stand-in for the AppBrain ad SDK (not served by any registry): the ad server's address. There is
// no ad server here, so it is empty and nothing is fetched.
package com.appbrain.a;

public final class ab {

    public static final String b = "";
}
