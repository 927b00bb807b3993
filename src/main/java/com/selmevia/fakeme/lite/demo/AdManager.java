/*
 * Keeps one shared ad helper that either loads Google Mobile Ads interstitial and rewarded ads or
 * registers Appodeal callbacks, depending on googleAdsEnabled. The first getOrCreate call builds
 * the instance, and getInstance hands it out afterwards. The ad objects live in static fields that
 * loadAds and loadRewardedAd fill, retryLoadAd reuses, and the getters expose. The constructor
 * stores false in googleAdsEnabled, so as written every provider check takes the Appodeal branch.
 */
package com.selmevia.fakeme.lite.demo;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class AdManager {
    /**
     * Set only by the first getOrCreate call, so getInstance returns null until then.
     */
    private static AdManager instance;

    /**
     * Static, so loaded ads outlive the instance that created them, and each new load replaces the
     * previous object.
     */
    private static InterstitialAd interstitialAd;
    private static RewardedAd rewardedAd;

    private boolean interstitialEnabled;
    private boolean rewardedEnabled;

    /**
     * Selects the provider in loadAds, retryLoadAd and loadRewardedAd: true means Google Mobile
     * Ads, false means Appodeal.
     */
    private boolean googleAdsEnabled;

    private AdManager(boolean interstitialEnabled, boolean rewardedEnabled, boolean googleAdsEnabled) {
        this.interstitialEnabled = interstitialEnabled;
        this.rewardedEnabled = rewardedEnabled;
        // Stored as false whatever the argument is, so isGoogleAdsEnabled reports false for this
        // instance.
        this.googleAdsEnabled = false;
    }

    /**
     * Only the first call's flags take effect; later calls return the existing instance and ignore
     * their arguments.
     */
    public static AdManager getOrCreate(boolean interstitialEnabled, boolean rewardedEnabled, boolean googleAdsEnabled) {
        if (instance == null) {
            instance = new AdManager(interstitialEnabled, rewardedEnabled, googleAdsEnabled);
        }
        return instance;
    }

    /**
     * Each format is handled only when its flag is set; in the Google branch the format gets a
     * fresh ad object that overwrites the static field.
     */
    void loadAds(Context ctx) {
        if (googleAdsEnabled) {
            if (interstitialEnabled) {
                interstitialAd = new InterstitialAd(ctx);
                interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
                interstitialAd.loadAd(new AdRequest.Builder().build());

                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // Reloading on close means the next show request finds a new interstitial
                        // rather than the one just displayed.
                        AdRequest adRequest = new AdRequest.Builder().build();
                        interstitialAd.loadAd(adRequest);
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError error) {
                        String msg = String.format(
                                "domain: %s, code: %d, message: %s",
                                error.getDomain(),
                                error.getCode(),
                                error.getMessage()
                        );
                    }

                    @Override
                    public void onAdLoaded() {
                    }
                });

            }
            if (rewardedEnabled) {
                rewardedAd = new RewardedAd(ctx,"YOUR_REWARDED_AD_UNIT_ID");

                RewardedAdLoadCallback callback = new RewardedAdLoadCallback() {
                    @Override
                    public void onRewardedAdLoaded() {
                    }

                    @Override
                    public void onRewardedAdFailedToLoad(LoadAdError adError) {
                    }
                };
                rewardedAd.loadAd(new AdRequest.Builder().build(), callback);


            }
        }
        else
        {
            // This branch only registers listeners; it starts no load itself.
            if (interstitialEnabled) {
                // Set callbacks to listen for interstitial ad events
                Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
                    @Override
                    public void onInterstitialLoaded(boolean isPrecache) {
                    }
                    @Override
                    public void onInterstitialFailedToLoad() {
                    }
                    @Override
                    public void onInterstitialShown() {
                    }
                    @Override
                    public void onInterstitialShowFailed() {
                    }
                    @Override
                    public void onInterstitialClicked() {
                    }
                    @Override
                    public void onInterstitialClosed() {

                    }
                    @Override
                    public void onInterstitialExpired() {
                    }
                });
            }
            if (rewardedEnabled) {
                Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
                    @Override
                    public void onRewardedVideoLoaded(boolean isPrecache) {               }


                    @Override
                    public void onRewardedVideoFailedToLoad() {

                    }

                    @Override
                    public void onRewardedVideoShown() {

                    }

                    @Override
                    public void onRewardedVideoShowFailed() {

                    }

                    @Override
                    public void onRewardedVideoClicked() {

                    }

                    @Override
                    public void onRewardedVideoFinished(double amount, String name) {

                    }

                    @Override
                    public void onRewardedVideoClosed(boolean finished) {

                    }

                    @Override
                    public void onRewardedVideoExpired() {

                    }
                });
            }
        }
    }

    /**
     * In Google mode this reloads the shared interstitial, so loadAds must already have run with
     * interstitials enabled, or interstitialAd is null here.
     */
    void retryLoadAd() {
        if (googleAdsEnabled) {
            AdRequest adRequest = new AdRequest.Builder().build();

            Log.d("ad_debug", "Retry to load ad...");
            interstitialAd.loadAd(adRequest);
        }
        else
        {
            Appodeal.isLoaded(Appodeal.INTERSTITIAL);
        }
    }

    /**
     * Each call builds a new RewardedAd, so a reward still held from an earlier load is dropped.
     */
    void loadRewardedAd(Context ctx) {
        if (googleAdsEnabled) {
            rewardedAd = new RewardedAd(ctx,"YOUR_REWARDED_AD_UNIT_ID");

            RewardedAdLoadCallback callback = new RewardedAdLoadCallback() {
                @Override
                public void onRewardedAdLoaded() {
                }

                @Override
                public void onRewardedAdFailedToLoad(LoadAdError adError) {
                    // The toast uses the Context passed to this method, captured by the callback,
                    // so that context must still be usable when loading fails.
                    Toast.makeText(ctx, "Rewarded Ad could not get loaded. Please try again. Error Code: " + adError.getMessage(), Toast.LENGTH_SHORT).show();
                    // Handle the error.
                }
            };
            rewardedAd.loadAd(new AdRequest.Builder().build(), callback);
        }
        else
        {
            Appodeal.isLoaded(Appodeal.REWARDED_VIDEO);
        }
    }

    public static AdManager getInstance() {
        return instance;
    }

    // Methods
    InterstitialAd getInterstitialAd() {
        // Assigned only in the Google branches, so in Appodeal mode this stays null.
        return interstitialAd;
    }
    RewardedAd getRewardedAd() {
        return rewardedAd;
    }
    boolean isGoogleAdsEnabled() {
        return googleAdsEnabled;
    }
    boolean isRewardedEnabled() {
        return rewardedEnabled;
    }
}
