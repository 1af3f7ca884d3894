package com.jaltalor.ad;

import android.util.DisplayMetrics;

import com.StringDecoder;
import com.jaltalor.game.App;
import com.jaltalor.util.DebugLog;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

public class RewardVideoAdWrapper extends AdBase {
    private MMRewardVideoAd loadedAd;
    private MMAdRewardVideo rewardVideo;

    public RewardVideoAdWrapper(String placementKey, String adUnitId, long expireMillis) {
        this.placementKey = placementKey;
        this.adUnitId = adUnitId;
        this.expireMillis = expireMillis;
    }

    @Override
    public void showAd(AdCallback callback) {
        this.callback = callback;
        DebugLog.log(StringDecoder.decode(new byte[]{}, "") + placementKey + StringDecoder.decode(new byte[]{}, "") + adUnitId);
        if (loadedAd == null) {
            loadAd(true, callback);
            return;
        }
        if (!isReady()) {
            loadAd(true, callback);
            return;
        }

        loadedAd.setInteractionListener(new MMRewardVideoAd.RewardVideoAdInteractionListener() {
            @Override
            public void onAdShown(MMRewardVideoAd ad) {
                DebugLog.log(StringDecoder.decode(new byte[]{}, ""));
                trace(StringDecoder.decode(new byte[]{}, "") + placementKey);
                ready = false;
                showing = true;
                AdReport.reportEvent(adUnitId, 3);
                if (RewardVideoAdWrapper.this.callback != null) {
                    uiRunner.post(() -> RewardVideoAdWrapper.this.callback.onShown());
                }
            }

            @Override
            public void onAdClicked(MMRewardVideoAd ad) {
                DebugLog.log(StringDecoder.decode(new byte[]{}, ""));
                AdReport.reportEvent(adUnitId, 4);
                if (RewardVideoAdWrapper.this.callback != null) {
                    uiRunner.post(() -> RewardVideoAdWrapper.this.callback.onClicked());
                }
            }

            @Override
            public void onAdError(MMRewardVideoAd ad, MMAdError error) {
                DebugLog.log(StringDecoder.decode(new byte[]{}, ""));
                ready = false;
                AdReport.reportError(adUnitId, 2, error.toString());
                if (RewardVideoAdWrapper.this.callback != null) {
                    uiRunner.post(() -> RewardVideoAdWrapper.this.callback.onError(error.errorCode, error.errorMessage));
                }
            }

            @Override
            public void onAdVideoComplete(MMRewardVideoAd ad) {
                DebugLog.log(StringDecoder.decode(new byte[]{}, ""));
            }

            @Override
            public void onAdClosed(MMRewardVideoAd ad) {
                DebugLog.log(StringDecoder.decode(new byte[]{}, ""));
                showing = false;
                ready = false;
                uiRunner.post(() -> reset());
                AdReport.reportEvent(adUnitId, 5);
                if (RewardVideoAdWrapper.this.callback != null) {
                    uiRunner.post(() -> RewardVideoAdWrapper.this.callback.onClosed());
                }
            }

            @Override
            public void onAdReward(MMRewardVideoAd ad, MMAdReward reward) {
                DebugLog.log(StringDecoder.decode(new byte[]{}, ""));
                ready = false;
                uiRunner.post(() -> reset());
                App.getInstance().grantReward(0);
            }

            @Override
            public void onAdVideoSkipped(MMRewardVideoAd ad) {
                DebugLog.log(StringDecoder.decode(new byte[]{}, ""));
                ready = false;
                uiRunner.post(() -> reset());
            }
        });

        loadedAd.showAd(FloatPanelController.getInstance()
                .getActivity());
        showing = true;
    }

    @Override
    public void request() {
        DebugLog.log(StringDecoder.decode(new byte[]{}, "") + placementKey
                + StringDecoder.decode(new byte[]{}, "") + adUnitId);
        long now = System.currentTimeMillis();
        if (now - lastLoadTime < minInterval) {
            DebugLog.log(StringDecoder.decode(new byte[]{},
                    ""));
            return;
        }
        if (!isReady()) {
            loadState = 0;
            lastLoadTime = now;
            ready = false;
            callback = null;
            DebugLog.log(StringDecoder.decode(new byte[]{}, ""));
            loadAd(false, null);
        } else {
            DebugLog.log(StringDecoder.decode(new byte[]{}, ""));
        }
    }

    @Override
    protected void loadAd(boolean showAfterLoad, final AdCallback callback) {
        DebugLog.log(StringDecoder.decode(new byte[]{}, "") + placementKey + StringDecoder.decode(new byte[]{}, "") + adUnitId);
        long now = System.currentTimeMillis();
        if (now - lastLoadTime > minInterval) {
            loadState = 0;
        }
        // loadState: 0 idle, 1 loading, 2 loaded, 3 failed
        if (loadState == 1) {
            DebugLog.log(StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        lastLoadTime = now;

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
        adConfig.imageHeight = (int) (screenHeight / density);
        adConfig.imageWidth = (int) (screenWidth / density);
        adConfig.viewWidth = (int) (screenWidth / density);
        adConfig.viewHeight = (int) (screenHeight / density);
        adConfig.rewardCount = 200;
        adConfig.rewardName = StringDecoder.decode(new byte[]{}, "");
        adConfig.userId = AdReport.userId;
        adConfig.setRewardVideoActivity(
                FloatPanelController.getInstance().getActivity());

        loadState = 1;
        rewardVideo = new MMAdRewardVideo(
                FloatPanelController.getInstance().getActivity(),
                adUnitId);
        rewardVideo.onCreate();
        rewardVideo.load(adConfig,
                new MMAdRewardVideo.RewardVideoAdListener() {
                    @Override
                    public void onRewardVideoAdLoaded(MMRewardVideoAd ad) {
                        DebugLog.log(StringDecoder.decode(new byte[]{}, ""));
                        loadState = 2;
                        loadedAd = ad;
                        ready = true;
                        loadedTime = System.currentTimeMillis();
                        AdReport.reportEvent(adUnitId, 1);
                        if (callback != null) {
                            uiRunner.post(() -> callback.onLoaded());
                        }
                        if (showAfterLoad) {
                            uiRunner.post(() -> showAd(callback));
                        }
                    }

                    @Override
                    public void onRewardVideoAdLoadError(MMAdError error) {
                        DebugLog.log(StringDecoder.decode(new byte[]{}, "") + error);
                        loadState = 3;
                        ready = false;
                        AdReport.reportError(adUnitId, 2, error.toString());
                        if (callback != null) {
                            uiRunner.post(() -> callback.onError(error.errorCode, error.errorMessage));
                        }
                    }
                });
    }

    @Override
    public boolean isReady() {
        if (isExpired())
            ready = false;
        return ready;
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() - loadedTime > expireMillis;
    }

    @Override
    public void reset() {
        super.reset();
        showing = false;
        loadState = 0;
    }
}
