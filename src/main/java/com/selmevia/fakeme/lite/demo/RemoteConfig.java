/*
 * Turns one settings JSON object into typed limits and feature flags at construction and serves
 * them through package-private getters. With no setters, the values stay as first parsed. Each
 * getter returns its field unchanged, with no defaults or range checks, so callers see exactly
 * what the JSON held, including zero or negative numbers.
 */
package com.selmevia.fakeme.lite.demo;

import com.google.gson.JsonObject;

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
   * Each of the fifteen keys is read with no presence check. A missing key makes get return null
   * and the getAs call then throws; a value that can't convert, such as text for an int key,
   * throws too, so no partly filled object is returned.
   */
  RemoteConfig(JsonObject settings) {
    maxAds = settings.get("max_ads").getAsInt();
    resetAds = settings.get("reset_ads").getAsInt();
    maxVideoDurationFree = settings.get("max_video_duration_free").getAsInt();
    maxVideoDurationPremium = settings.get("max_video_duration_premium").getAsInt();
    maxVideoDurationUpload = settings.get("max_video_duration_upload").getAsInt();
    adsActive = settings.get("ads_active").getAsBoolean();
    numServerSplit = settings.get("num_server_split").getAsInt();
    // The key current_version_n feeds getCurrentVersion; the field name drops the _n suffix.
    currentVersion = settings.get("current_version_n").getAsInt();
    newCommunityActive = settings.get("new_community_active").getAsBoolean();
    interAds = settings.get("inter_ads").getAsBoolean();
    rewardsAds = settings.get("rewards_ads").getAsBoolean();
    rewardsAdsNum = settings.get("rewards_ads_num").getAsInt();
    replaceAds = settings.get("replace_ads").getAsBoolean();
    skipButton = settings.get("skip_button").getAsBoolean();
    useAdmob = settings.get("use_admob").getAsBoolean();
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
