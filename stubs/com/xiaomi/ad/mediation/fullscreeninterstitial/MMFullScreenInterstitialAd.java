// Part of the stand-in for the Xiaomi ad mediation service: a loaded interstitial, over the whole
// activity or as a half-size box in its middle.
package com.xiaomi.ad.mediation.fullscreeninterstitial;

import android.app.Activity;
import android.view.ViewGroup;

import com.xiaomi.ad.mediation.StandInAd;

public class MMFullScreenInterstitialAd extends StandInAd {
    public void showAd(Activity activity, boolean fullScreen, InteractionListener listener) {
        int size = fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : 600;
        show(over(activity), "Interstitial", 0xFF6A1B9A, size, fullScreen ? size : 400, listener);
    }
}
