// Part of the stand-in for the Xiaomi ad mediation service: a loaded template ad, a card in its container.
package com.xiaomi.ad.mediation.template;

import android.view.ViewGroup;

import com.xiaomi.ad.mediation.StandInAd;

public class MMTemplateAd extends StandInAd {
    public void showAd(ViewGroup container, InteractionListener listener) {
        show(container, "Template", 0xFF2E7D32, 420, 300, listener);
    }
}
