package com.selmevia.fakeme.lite.demo;

/**
 * Snapshot of the remote settings taken in the constructor. There are no setters, so later changes
 * to the settings are not seen until a new instance is built.
 */
class RemoteConfig {
  private int maxAds;
  private int resetAds;
  private int maxVideoDurationFree;
  private int maxVideoDurationPremium;
  private int maxVideoDurationUpload;
  private boolean adsActive;
  private int numServerSplit;
  private int currentVersion;
  private boolean newCommunityActive;
  private boolean interAds;
  private boolean rewardsAds;
  private int rewardsAdsNum;
  private boolean replaceAds;
  private boolean skipButton;
  private boolean useAdmob;

  /**
   * Each key is read once here and matched by its exact string. currentVersion comes from the
   * "current_version_n" key, not "current_version".
   */
  RemoteConfig(w7.n_2 settings) {
    maxAds = settings.v("max_ads").f();
    resetAds = settings.v("reset_ads").f();
    maxVideoDurationFree = settings.v("max_video_duration_free").f();
    maxVideoDurationPremium = settings.v("max_video_duration_premium").f();
    maxVideoDurationUpload = settings.v("max_video_duration_upload").f();
    adsActive = settings.v("ads_active").c();
    numServerSplit = settings.v("num_server_split").f();
    currentVersion = settings.v("current_version_n").f();
    newCommunityActive = settings.v("new_community_active").c();
    interAds = settings.v("inter_ads").c();
    rewardsAds = settings.v("rewards_ads").c();
    rewardsAdsNum = settings.v("rewards_ads_num").f();
    replaceAds = settings.v("replace_ads").c();
    skipButton = settings.v("skip_button").c();
    useAdmob = settings.v("use_admob").c();
  }

  int getCurrentVersion() {
    return currentVersion;
  }

  int getMaxAds() {
    return maxAds;
  }

  int getMaxVideoDurationFree() {
    return maxVideoDurationFree;
  }

  int getMaxVideoDurationPremium() {
    return maxVideoDurationPremium;
  }

  int getMaxVideoDurationUpload() {
    return maxVideoDurationUpload;
  }

  int getNumServerSplit() {
    return numServerSplit;
  }

  int getResetAds() {
    return resetAds;
  }

  int getRewardsAdsNum() {
    return rewardsAdsNum;
  }

  boolean isAdsActive() {
    return adsActive;
  }

  boolean isNewCommunityActive() {
    return newCommunityActive;
  }

  boolean isInterAds() {
    return interAds;
  }

  boolean isReplaceAds() {
    return replaceAds;
  }

  boolean isRewardsAds() {
    return rewardsAds;
  }

  boolean isSkipButton() {
    return skipButton;
  }

  boolean isUseAdmob() {
    return useAdmob;
  }
}
