package com.jaltalor.ad;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.StandInAd;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMAdFullScreenInterstitial;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;

public class ActivityPanelTask extends AdBase {
    private final boolean fullScreen;
    private MMFullScreenInterstitialAd loadedAd;

    public ActivityPanelTask(String tag, String key, long expireTime, boolean fullScreen) {
        this.tag = tag;
        this.key = key;
        this.expireTime = expireTime;
        this.fullScreen = fullScreen;
    }

    @Override
    public void loadAd() {
        if (!isReady()) {
            loadAd(false, null);
        }
    }

    @Override
    protected void loadAd(boolean showAfterLoad, AdCallback callback) {
        if (!startLoad()) {
            return;
        }
        new MMAdFullScreenInterstitial(FloatPanelController.getInstance().getActivity(), key).load(new StandInAd.LoadListener<MMFullScreenInterstitialAd>() {
            @Override
            public void onAdLoaded(MMFullScreenInterstitialAd ad) {
                loadedAd = ad;
                loaded(showAfterLoad, callback);
            }

            @Override
            public void onAdLoadError(MMAdError error) {
                loadFailed(callback, error);
            }
        });
    }

    @Override
    public void show(AdCallback callback) {
        this.callback = callback;
        if (!isReady()) {
            loadAd(true, callback);
            return;
        }
        loadedAd.showAd(FloatPanelController.getInstance().getActivity(), fullScreen, interactions());
    }

    @Override
    public boolean isShowing() {
        return shown;
    }

    @Override
    public boolean isReady() {
        if (expired()) {
            ready = false;
        }
        return ready;
    }

    @Override
    public void dismiss() {
        loadedAd.destroy();
        shown = false;
        loadState = 0;
    }
}
