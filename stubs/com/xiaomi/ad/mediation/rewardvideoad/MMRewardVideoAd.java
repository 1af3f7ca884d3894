// Part of the stand-in for the Xiaomi ad mediation service: a loaded reward video, shown over the
// whole activity. The video plays for VIDEO_MILLIS and then earns its reward; Close before that skips it.
package com.xiaomi.ad.mediation.rewardvideoad;

import android.app.Activity;
import android.view.ViewGroup;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.StandInAd;

public class MMRewardVideoAd extends StandInAd {
    /**
     * In this stub no video plays: completion and the reward simply follow a fixed 5000 ms timer,
     * whereas the Xiaomi SDK reports them when a real video ad ends.
     */
    public static final long VIDEO_MILLIS = 5000L;
    private RewardVideoAdInteractionListener listener;
    private boolean complete;
    private final Runnable finishVideo = () -> {
        complete = true;
        listener.onAdVideoComplete(this);
        listener.onAdReward(this, new MMAdReward());
    };

    public interface RewardVideoAdInteractionListener {
        void onAdShown(MMRewardVideoAd ad);

        void onAdClicked(MMRewardVideoAd ad);

        void onAdError(MMRewardVideoAd ad, MMAdError error);

        void onAdVideoComplete(MMRewardVideoAd ad);

        void onAdClosed(MMRewardVideoAd ad);

        void onAdReward(MMRewardVideoAd ad, MMAdReward reward);

        void onAdVideoSkipped(MMRewardVideoAd ad);
    }

    public void setInteractionListener(RewardVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        int full = ViewGroup.LayoutParams.MATCH_PARENT;
        complete = false;
        if (attach(over(activity), "Video", 0xFFE65100, full, full, () -> listener.onAdClicked(this), () -> {
            if (!complete) {
                listener.onAdVideoSkipped(this);
            }
            listener.onAdClosed(this);
        })) {
            listener.onAdShown(this);
            main.postDelayed(finishVideo, VIDEO_MILLIS);
        } else {
            listener.onAdError(this, new MMAdError(ERROR_NO_PLACE, "no activity to show the video over"));
        }
    }

    @Override
    public void destroy() {
        main.removeCallbacks(finishVideo);
        super.destroy();
    }
}
