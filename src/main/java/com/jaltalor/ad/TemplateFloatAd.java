/*
 * A template ad given one layer as both layers, so its shows land there unless the controller maps
 * its key elsewhere.
 */
package com.jaltalor.ad;

import android.widget.FrameLayout;

public class TemplateFloatAd extends TemplateAdManager {

    public TemplateFloatAd(String tag, String key, long expireTime, FrameLayout layer) {
        super(tag, key, expireTime, layer, layer);
    }
}
