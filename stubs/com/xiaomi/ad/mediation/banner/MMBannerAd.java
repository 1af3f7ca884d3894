// Part of the stand-in for the Xiaomi ad mediation service: a loaded banner, a wide strip in its container.
package com.xiaomi.ad.mediation.banner;

import android.view.ViewGroup;

import com.xiaomi.ad.mediation.StandInAd;

public class MMBannerAd extends StandInAd {
    public void show(ViewGroup container, InteractionListener listener) {
        show(container, "Banner", 0xFF1565C0, ViewGroup.LayoutParams.MATCH_PARENT, 150, listener);
    }
}
