// Part of the stand-in for the Xiaomi ad mediation service: loads banner ads of one ad unit.
package com.xiaomi.ad.mediation.banner;

import android.content.Context;

import com.xiaomi.ad.mediation.StandInAd;

public class MMAdBanner {
    private final String tagId;

    public MMAdBanner(Context context, String tagId) {
        this.tagId = tagId;
    }

    public void load(StandInAd.LoadListener<MMBannerAd> listener) {
        StandInAd.load(tagId, new MMBannerAd(), listener::onAdLoaded, listener::onAdLoadError);
    }
}
