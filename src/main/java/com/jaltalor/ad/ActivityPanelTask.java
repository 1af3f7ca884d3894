/*
 * Loads a full-screen interstitial from the mediation service for the ad unit in key and shows it
 * over the controller's current activity, using MediationAd's shared load, show and callback flow.
 */
package com.jaltalor.ad;

import com.xiaomi.ad.mediation.StandInAd;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMAdFullScreenInterstitial;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;

public class ActivityPanelTask extends MediationAd<MMFullScreenInterstitialAd> {
    private final boolean fullScreen;

    public ActivityPanelTask(String tag, String key, long expireTime, boolean fullScreen) {
        this.tag = tag;
        this.key = key;
        this.expireTime = expireTime;
        this.fullScreen = fullScreen;
    }

    @Override
    protected void request(StandInAd.LoadListener<MMFullScreenInterstitialAd> listener) {
        new MMAdFullScreenInterstitial(FloatPanelController.getInstance().getActivity(), key).load(listener);
    }

    @Override
    protected void showLoaded(MMFullScreenInterstitialAd ad) {
        // The fullScreen flag fixed at construction goes to the service with every show, along
        // with the shared interaction listener.
        ad.showAd(FloatPanelController.getInstance().getActivity(), fullScreen, interactions());
    }
}
