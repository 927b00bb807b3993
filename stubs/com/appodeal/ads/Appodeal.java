// Stand-in for the Appodeal SDK (not served here): plain, never initialised, nothing ever loads.
package com.appodeal.ads;

public class Appodeal {
    public static final int INTERSTITIAL = 3;
    public static final int REWARDED_VIDEO = 128;

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
    }

    public static void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) {
    }

    public static boolean isLoaded(int adTypes) {
        // Always false here, unlike Appodeal, which reports whether an ad is cached.
        return false;
    }
}
