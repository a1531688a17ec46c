// Stand-in for the AppBrain ad SDK (not served by any registry): told when a banner request ends.
package com.appbrain;

public interface BannerListener {

    void onAdRequestDone(boolean success);
}
