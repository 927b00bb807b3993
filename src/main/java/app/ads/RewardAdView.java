/*
 * Rewarded-ad view paired with RewardAdPresenter, adding a reward screen and a visibility toggle.
 */
package app.ads;

public interface RewardAdView extends AdView<RewardAdPresenter> {

    void showRewardScreen();

    void setVisibility(boolean visible);
}
