// Part of the stand-in for the Xiaomi ad mediation service: a plain ad. Loading gives an ad for any
// non-empty ad unit id and an error for an empty one; a shown ad is a coloured box with a word on it,
// in a container or over an activity: clicking the box clicks the ad, its Close button closes it.
package com.xiaomi.ad.mediation;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.function.Consumer;

public abstract class StandInAd {
    public static final int ERROR_NO_AD = 404;
    public static final int ERROR_NO_PLACE = 501;
    protected static final Handler main = new Handler(Looper.getMainLooper());
    private View view;

    public interface LoadListener<T> {
        void onAdLoaded(T ad);

        void onAdLoadError(MMAdError error);
    }

    public interface InteractionListener {
        void onAdShown();

        void onAdClicked();

        void onAdClosed();

        void onAdRenderFail(MMAdError error);
    }

    public static <T> void load(String tagId, T ad, Consumer<T> loaded, Consumer<MMAdError> failed) {
        main.post(() -> {
            if (TextUtils.isEmpty(tagId)) {
                failed.accept(new MMAdError(ERROR_NO_AD, "no ad for an empty ad unit id"));
            } else {
                loaded.accept(ad);
            }
        });
    }

    protected static ViewGroup over(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed() ? null : activity.findViewById(android.R.id.content);
    }

    // Adds the ad's box to the parent; false when there is nowhere to show it.
    protected boolean attach(ViewGroup parent, String word, int color, int width, int height, Runnable clicked, Runnable closed) {
        if (parent == null) {
            return false;
        }
        destroy();
        LinearLayout box = new LinearLayout(parent.getContext());
        box.setBackgroundColor(color);
        box.setGravity(Gravity.CENTER);
        TextView body = new TextView(parent.getContext());
        body.setText(word);
        body.setTextColor(Color.WHITE);
        body.setTextSize(18);
        body.setOnClickListener(v -> clicked.run());
        Button close = new Button(parent.getContext());
        close.setText("Close");
        close.setOnClickListener(v -> {
            destroy();
            closed.run();
        });
        box.addView(body, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        box.addView(close);
        parent.addView(box, new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
        view = box;
        return true;
    }

    protected void show(ViewGroup parent, String word, int color, int width, int height, InteractionListener listener) {
        if (attach(parent, word, color, width, height, listener::onAdClicked, listener::onAdClosed)) {
            listener.onAdShown();
        } else {
            listener.onAdRenderFail(new MMAdError(ERROR_NO_PLACE, "no place to show the ad"));
        }
    }

    public void destroy() {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
    }
}
