// Stand-in for the AppBrain ad SDK (not served by any registry): the banner sizes its banner controller reads.
package com.appbrain;

public class AppBrainBanner {

    public enum BannerSize {
        RESPONSIVE, LARGE
    }
}
