/*
 * Wraps a rewarded video ad from the mediation SDK. loadAd fetches an ad into loadedAd, and show
 * either plays it with an interaction listener or, when nothing usable is loaded, starts a load
 * that shows the ad once it arrives. The load listener and the ad listener run callbacks through
 * handler.post and update the shared flags ready, shown and loadState, plus showPending for show
 * requests that arrive while a load is running. Closing, skipping, rewarding and errors each clear
 * ready and post release, so the next show needs a fresh load.
 */
package com.jaltalor.ad;

import android.util.DisplayMetrics;

import com.StringDecoder;
import com.jaltalor.game.App;
import com.jaltalor.util.AdReport;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

public class RewardVideoAdWrapper extends AdBase {
    private MMRewardVideoAd loadedAd;
    /**
     * Loader built fresh by every load that reaches the SDK; loadedAd holds the ad it delivers.
     */
    private MMAdRewardVideo rewardVideo;
    // A show asked for while a load without one was running: that load shows the ad for this.callback.
    private boolean showPending;

    public RewardVideoAdWrapper(String tag, String key, long expireTime) {
        this.tag = tag;
        this.key = key;
        this.expireTime = expireTime;
    }

    @Override
    public void show(AdCallback callback) {
        // Stored before any branch so that a load already in progress can show the ad with this
        // callback through showPending.
        this.callback = callback;
        AdReport.log(StringDecoder.decode(new byte[]{}, "") + tag + StringDecoder.decode(new byte[]{}, "") + key);
        if (loadedAd == null) {
            loadAd(true, callback);
            return;
        }
        // An ad that is loaded but expired, or already used, counts as absent and is reloaded with
        // show-after-load.
        if (!isReady()) {
            loadAd(true, callback);
            return;
        }

        loadedAd.setInteractionListener(new MMRewardVideoAd.RewardVideoAdInteractionListener() {
            @Override
            public void onAdShown(MMRewardVideoAd ad) {
                AdReport.log(StringDecoder.decode(new byte[]{}, ""));
                showDebugToast(StringDecoder.decode(new byte[]{}, "") + tag);
                // Clearing ready here means a second show while this one plays starts a new load
                // instead of replaying the same ad.
                ready = false;
                shown = true;
                AdManager.reportAd(key, 3);
                if (RewardVideoAdWrapper.this.callback != null) {
                    // The field is read when the posted task runs, so a show call that replaced
                    // callback in the meantime receives the event.
                    handler.post(() -> RewardVideoAdWrapper.this.callback.onShow());
                }
            }

            @Override
            public void onAdClicked(MMRewardVideoAd ad) {
                AdReport.log(StringDecoder.decode(new byte[]{}, ""));
                AdManager.reportAd(key, 4);
                if (RewardVideoAdWrapper.this.callback != null) {
                    handler.post(() -> RewardVideoAdWrapper.this.callback.onClick());
                }
            }

            @Override
            public void onAdError(MMRewardVideoAd ad, MMAdError error) {
                AdReport.log(StringDecoder.decode(new byte[]{}, ""));
                ready = false;
                // Posted before the onError post, so the handler runs release first and the
                // callback sees a reset wrapper.
                handler.post(() -> release());
                AdManager.reportEvent(key, 2, error.toString());
                if (RewardVideoAdWrapper.this.callback != null) {
                    handler.post(() -> RewardVideoAdWrapper.this.callback.onError(error.errorCode, error.errorMessage));
                }
            }

            @Override
            public void onAdVideoComplete(MMRewardVideoAd ad) {
                AdReport.log(StringDecoder.decode(new byte[]{}, ""));
            }

            @Override
            public void onAdClosed(MMRewardVideoAd ad) {
                AdReport.log(StringDecoder.decode(new byte[]{}, ""));
                shown = false;
                ready = false;
                handler.post(() -> release());
                AdManager.reportAd(key, 5);
                if (RewardVideoAdWrapper.this.callback != null) {
                    handler.post(() -> RewardVideoAdWrapper.this.callback.onClose());
                }
            }

            @Override
            public void onAdReward(MMRewardVideoAd ad, MMAdReward reward) {
                AdReport.log(StringDecoder.decode(new byte[]{}, ""));
                ready = false;
                handler.post(() -> release());
                // The reward is granted inside the SDK callback itself, not through the handler or
                // the AdCallback.
                App.getInstance().grantReward(0);
            }

            @Override
            public void onAdVideoSkipped(MMRewardVideoAd ad) {
                AdReport.log(StringDecoder.decode(new byte[]{}, ""));
                ready = false;
                handler.post(() -> release());
            }
        });

        loadedAd.showAd(FloatPanelController.getInstance()
                .getActivity());
        // Set right after the show request as well, so isShowing reports true before onAdShown
        // arrives.
        shown = true;
    }

    @Override
    public void loadAd() {
        AdReport.log(StringDecoder.decode(new byte[]{}, "") + tag
                + StringDecoder.decode(new byte[]{}, "") + key);
        long now = System.currentTimeMillis();
        // The public entry throttles requests: a call within timeoutMillis of the last load start
        // is ignored. For example, with a 30000 ms timeout, a call 10000 ms after the previous one
        // returns at once.
        if (now - lastLoadTime < timeoutMillis) {
            AdReport.log(StringDecoder.decode(new byte[]{},
                    ""));
            return;
        }
        if (!isReady()) {
            loadState = 0;
            lastLoadTime = now;
            ready = false;
            // A preload runs with no callback, so clearing the field keeps load results from
            // reaching the caller of an earlier show.
            callback = null;
            AdReport.log(StringDecoder.decode(new byte[]{}, ""));
            loadAd(false, null);
        } else {
            AdReport.log(StringDecoder.decode(new byte[]{}, ""));
        }
    }

    @Override
    protected void loadAd(boolean showAfterLoad, final AdCallback callback) {
        AdReport.log(StringDecoder.decode(new byte[]{}, "") + tag + StringDecoder.decode(new byte[]{}, "") + key);
        long now = System.currentTimeMillis();
        // A load still marked as loading after timeoutMillis is treated as stalled and may
        // restart. For example, loadState 1 with 40000 ms since the last start and a 30000 ms
        // timeout is reset to 0.
        if (now - lastLoadTime > timeoutMillis) {
            loadState = 0;
        }
        // loadState: 0 idle, 1 loading, 2 loaded, 3 failed
        if (loadState == 1) {
            AdReport.log(StringDecoder.decode(new byte[]{}, ""));
            // The OR keeps an earlier pending show from being dropped when a later preload joins
            // the same load.
            showPending = showPending || showAfterLoad;
            return;
        }
        lastLoadTime = now;

        // The old ad is destroyed before a new load so that only one loaded ad is held.
        if (loadedAd != null) {
            loadedAd.destroy();
            loadedAd = null;
        }

        DisplayMetrics dm = FloatPanelController.getInstance()
                .getActivity()
                .getResources()
                .getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        float density = dm.density;

        MMAdConfig adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        // Sizes are given to the SDK in density-independent pixels. A 1080x2340 screen at density
        // 3.0 gives 360x780.
        adConfig.imageHeight = (int) (screenHeight / density);
        adConfig.imageWidth = (int) (screenWidth / density);
        adConfig.viewWidth = (int) (screenWidth / density);
        adConfig.viewHeight = (int) (screenHeight / density);
        adConfig.rewardCount = 200;
        adConfig.rewardName = StringDecoder.decode(new byte[]{}, "");
        adConfig.userId = AdManager.getDeviceId();
        adConfig.setRewardVideoActivity(
                FloatPanelController.getInstance().getActivity());

        // Set before the request so that a second call during the SDK load joins through
        // showPending instead of starting another.
        loadState = 1;
        rewardVideo = new MMAdRewardVideo(
                FloatPanelController.getInstance().getActivity(),
                key);
        rewardVideo.onCreate();
        rewardVideo.load(adConfig,
                new MMAdRewardVideo.RewardVideoAdListener() {
                    @Override
                    public void onRewardVideoAdLoaded(MMRewardVideoAd ad) {
                        AdReport.log(StringDecoder.decode(new byte[]{}, ""));
                        loadState = 2;
                        loadedAd = ad;
                        ready = true;
                        loadedTime = System.currentTimeMillis();
                        AdManager.reportAd(key, 1);
                        if (callback != null) {
                            handler.post(() -> callback.onLoaded());
                        }
                        if (showAfterLoad || showPending) {
                            // The load's own callback wins when this was a show-load; otherwise
                            // the pending show uses the latest callback stored by show.
                            AdCallback showCallback = showAfterLoad ? callback : RewardVideoAdWrapper.this.callback;
                            showPending = false;
                            // Show is posted rather than called, so it runs on the handler after
                            // this listener returns and checks isReady again.
                            handler.post(() -> show(showCallback));
                        }
                    }

                    @Override
                    public void onRewardVideoAdLoadError(MMAdError error) {
                        AdReport.log(StringDecoder.decode(new byte[]{}, "") + error);
                        loadState = 3;
                        ready = false;
                        AdManager.reportEvent(key, 2, error.toString());
                        // A preload has no callback of its own, so a show waiting on it reports
                        // the error through the field instead.
                        AdCallback errorCallback = callback == null && showPending ? RewardVideoAdWrapper.this.callback : callback;
                        showPending = false;
                        if (errorCallback != null) {
                            handler.post(() -> errorCallback.onError(error.errorCode, error.errorMessage));
                        }
                    }
                });
    }

    @Override
    public boolean isReady() {
        // Expiry is checked lazily: ready is cleared only when isReady is asked, so this call can
        // flip the flag.
        if (isExpired())
            ready = false;
        return ready;
    }

    @Override
    public void dismiss() {
        // The SDK ad is destroyed before the shared release resets the flags.
        if (loadedAd != null) {
            loadedAd.destroy();
        }
        release();
    }

    @Override
    public boolean isShowing() {
        return shown;
    }

    @Override
    public void release() {
        super.release();
        shown = false;
        // Resetting loadState to 0 lets the next loadAd start right away instead of joining a
        // finished load.
        loadState = 0;
    }
}
