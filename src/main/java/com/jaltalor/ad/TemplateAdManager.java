package com.jaltalor.ad;

import android.widget.FrameLayout;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.StandInAd;
import com.xiaomi.ad.mediation.template.MMAdTemplate;
import com.xiaomi.ad.mediation.template.MMTemplateAd;

public class TemplateAdManager extends AdBase {
    private final FrameLayout firstLayer;
    private final FrameLayout secondLayer;
    private MMTemplateAd loadedAd;

    public TemplateAdManager(String tag, String key, long expireTime, FrameLayout firstLayer, FrameLayout secondLayer) {
        this.tag = tag;
        this.key = key;
        this.expireTime = expireTime;
        this.firstLayer = firstLayer;
        this.secondLayer = secondLayer;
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
        new MMAdTemplate(FloatPanelController.getInstance().getActivity(), key).load(new StandInAd.LoadListener<MMTemplateAd>() {
            @Override
            public void onAdLoaded(MMTemplateAd ad) {
                loadedAd = ad;
                loaded(showAfterLoad, callback);
            }

            @Override
            public void onAdLoadError(MMAdError error) {
                loadFailed(callback, error);
            }
        });
    }

    // Into the layer that the controller gives this key, else the first layer; the second when that one holds an ad.
    @Override
    public void show(AdCallback callback) {
        this.callback = callback;
        if (!isReady()) {
            loadAd(true, callback);
            return;
        }
        FrameLayout layer = FloatPanelController.getInstance().getLayerByKey(key);
        container = layer != null ? layer : firstLayer;
        if (container.getChildCount() > 0) {
            container = secondLayer;
        }
        loadedAd.showAd(container, interactions());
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
