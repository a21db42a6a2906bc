// Stand-in for AdMob's RewardItem (not served here): the app reads nothing of it.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
