// Part of the stand-in for the Xiaomi ad mediation service: the reward that a watched video earns.
package com.xiaomi.ad.mediation.rewardvideoad;

public class MMAdReward {
}
