// Part of the stand-in for the Xiaomi ad mediation service: loads template ads of one ad unit.
package com.xiaomi.ad.mediation.template;

import android.content.Context;

import com.xiaomi.ad.mediation.StandInAd;

public class MMAdTemplate {
    private final String tagId;

    public MMAdTemplate(Context context, String tagId) {
        this.tagId = tagId;
    }

    public void load(StandInAd.LoadListener<MMTemplateAd> listener) {
        StandInAd.load(tagId, new MMTemplateAd(), listener::onAdLoaded, listener::onAdLoadError);
    }
}
