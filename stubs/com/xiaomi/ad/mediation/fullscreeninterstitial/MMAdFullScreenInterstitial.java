// Part of the stand-in for the Xiaomi ad mediation service: loads interstitial ads of one ad unit.
package com.xiaomi.ad.mediation.fullscreeninterstitial;

import android.content.Context;

import com.xiaomi.ad.mediation.StandInAd;

public class MMAdFullScreenInterstitial {
    private final String tagId;

    public MMAdFullScreenInterstitial(Context context, String tagId) {
        this.tagId = tagId;
    }

    public void load(StandInAd.LoadListener<MMFullScreenInterstitialAd> listener) {
        StandInAd.load(tagId, new MMFullScreenInterstitialAd(), listener::onAdLoaded, listener::onAdLoadError);
    }
}
