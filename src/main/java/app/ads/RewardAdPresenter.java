/*
 * Presenter for rewarded ads, paired with RewardAdView, adding a rewarded flag.
 */
package app.ads;

public interface RewardAdPresenter extends AdPresenter<RewardAdView> {

    void setRewarded(boolean rewarded);

}
