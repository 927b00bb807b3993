// Stand-in for AdMob's AdListener (the served 19.0.1 lacks the LoadAdError callback): plain callbacks.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLoaded() {
    }
}
