/*
 * Loads a template ad for key and picks its layer only at show time, storing the chosen layer in
 * the inherited container field.
 */
package com.jaltalor.ad;

import android.widget.FrameLayout;

import com.xiaomi.ad.mediation.StandInAd;
import com.xiaomi.ad.mediation.template.MMAdTemplate;
import com.xiaomi.ad.mediation.template.MMTemplateAd;

public class TemplateAdManager extends MediationAd<MMTemplateAd> {
    private final FrameLayout firstLayer;
    private final FrameLayout secondLayer;

    public TemplateAdManager(String tag, String key, long expireTime, FrameLayout firstLayer, FrameLayout secondLayer) {
        this.tag = tag;
        this.key = key;
        this.expireTime = expireTime;
        this.firstLayer = firstLayer;
        this.secondLayer = secondLayer;
    }

    @Override
    protected void request(StandInAd.LoadListener<MMTemplateAd> listener) {
        new MMAdTemplate(FloatPanelController.getInstance().getActivity(), key).load(listener);
    }

    // Into the layer that the controller gives this key, else the first layer; the second when that one holds an ad.
    @Override
    protected void showLoaded(MMTemplateAd ad) {
        FrameLayout layer = FloatPanelController.getInstance().getLayerByKey(key);
        container = layer != null ? layer : firstLayer;
        // An occupied first layer is passed over for the second, whatever the second holds; in the
        // test, ad a fills top_right_layer and ad b then lands in right_layer.
        if (container.getChildCount() > 0) {
            container = secondLayer;
        }
        ad.showAd(container, interactions());
    }
}
