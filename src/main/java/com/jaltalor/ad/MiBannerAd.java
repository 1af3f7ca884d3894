package com.jaltalor.ad;

import android.widget.FrameLayout;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.StandInAd;
import com.xiaomi.ad.mediation.banner.MMAdBanner;
import com.xiaomi.ad.mediation.banner.MMBannerAd;

public class MiBannerAd extends AdBase {
    private MMBannerAd loadedAd;

    public MiBannerAd(String tag, String key, long expireTime, FrameLayout container) {
        this.tag = tag;
        this.key = key;
        this.expireTime = expireTime;
        this.container = container;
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
        new MMAdBanner(FloatPanelController.getInstance().getActivity(), key).load(new StandInAd.LoadListener<MMBannerAd>() {
            @Override
            public void onAdLoaded(MMBannerAd ad) {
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
        loadedAd.show(container, interactions());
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
