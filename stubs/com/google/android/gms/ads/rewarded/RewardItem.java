// Stand-in for AdMob's RewardItem (not served in the version the code uses): plain type.
package com.google.android.gms.ads.rewarded;

/**
 * Has no getAmount or getType here, unlike AdMob's RewardItem.
 */
public interface RewardItem {
}
