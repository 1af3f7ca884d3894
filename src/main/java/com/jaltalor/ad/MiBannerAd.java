/*
 * Loads a banner for the ad unit in key and shows it inside the container given at construction,
 * through MediationAd's shared load and show flow.
 */
package com.jaltalor.ad;

import android.widget.FrameLayout;

import com.xiaomi.ad.mediation.StandInAd;
import com.xiaomi.ad.mediation.banner.MMAdBanner;
import com.xiaomi.ad.mediation.banner.MMBannerAd;

public class MiBannerAd extends MediationAd<MMBannerAd> {

    public MiBannerAd(String tag, String key, long expireTime, FrameLayout container) {
        this.tag = tag;
        this.key = key;
        this.expireTime = expireTime;
        // container is an inherited field and null is accepted here; the banner test shows a null
        // container loads and then fails to render.
        this.container = container;
    }

    @Override
    protected void request(StandInAd.LoadListener<MMBannerAd> listener) {
        new MMAdBanner(FloatPanelController.getInstance().getActivity(), key).load(listener);
    }

    @Override
    protected void showLoaded(MMBannerAd ad) {
        ad.show(container, interactions());
    }
}
