// Stand-in for the AppBrain ad SDK (not served by any registry): the app-search type a banner may be given.
package com.appbrain.a;

public final class y {

    public interface m {
    }
}
