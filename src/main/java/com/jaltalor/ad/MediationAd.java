/*
 * Subclasses supply only request and showLoaded; everything else runs on state inherited from
 * AdBase: loadState (0 idle, 1 loading, 2 loaded, 3 failed), ready, shown and loadedTime. Each
 * outcome is reported through AdManager and relayed to the AdCallback by posting on handler. show
 * either shows the held ad or starts a load that shows it when it arrives. The listener from
 * interactions() then clears ready and sets or clears shown as the service reports a show, click,
 * close or render failure.
 */
package com.jaltalor.ad;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.StandInAd;

/**
 * The banner, template and interstitial kinds: each loads its kind of ad from the mediation service and shows it
 * with the same state, reports and callbacks as the reward video.
 */
public abstract class MediationAd<T extends StandInAd> extends AdBase {
    /**
     * The ad from the latest successful load; showLoaded and dismiss both act on it.
     */
    protected T loadedAd;

    protected abstract void request(StandInAd.LoadListener<T> listener);

    protected abstract void showLoaded(T ad);

    @Override
    public void loadAd() {
        // Preloads only when nothing usable is held; isReady also drops an ad past its expiry.
        if (!isReady()) {
            loadAd(false, null);
        }
    }

    // A new load unless one is under way; a load older than timeoutMillis counts as given up.
    @Override
    protected void loadAd(boolean showAfterLoad, AdCallback callback) {
        long now = System.currentTimeMillis();
        // lastLoadTime is static on AdBase, as the tests set it through the class, so the window
        // runs from the latest load of any ad, not just this one.
        if (now - lastLoadTime > timeoutMillis) {
            loadState = 0;
        }
        // A call arriving while a load runs is dropped together with its showAfterLoad and
        // callback; only the first call's listener acts when that load ends, which is why the
        // banner test sees a single box after two shows.
        if (loadState == 1) {
            return;
        }
        // Stamped and marked before request, so a listener that answers at once is not overwritten
        // by this state afterwards.
        lastLoadTime = now;
        loadState = 1;
        request(new StandInAd.LoadListener<T>() {
            @Override
            public void onAdLoaded(T ad) {
                // ready is set before anything is posted, so the posted show finds isReady true
                // and goes straight to showLoaded instead of loading again.
                loadedAd = ad;
                loadState = 2;
                ready = true;
                loadedTime = System.currentTimeMillis();
                AdManager.reportAd(key, 1);
                if (callback != null) {
                    handler.post(callback::onLoaded);
                }
                if (showAfterLoad) {
                    // Posted after onLoaded, so the caller sees "loaded" before "show", as the
                    // tests' event lists expect.
                    handler.post(() -> show(callback));
                }
            }

            @Override
            public void onAdLoadError(MMAdError error) {
                // State 3 is not 1, so the next load is not refused, and ready false makes the
                // next show start one.
                loadState = 3;
                ready = false;
                AdManager.reportEvent(key, 2, error.toString());
                if (callback != null) {
                    handler.post(() -> callback.onError(error.errorCode, error.errorMessage));
                }
            }
        });
    }

    @Override
    public void show(AdCallback callback) {
        // Stored first because the interaction listener reads this field when events fire, so the
        // latest caller is told even when the show waits for a load.
        this.callback = callback;
        if (!isReady()) {
            loadAd(true, callback);
            return;
        }
        showLoaded(loadedAd);
    }

    // What a shown ad of the service tells.
    protected StandInAd.InteractionListener interactions() {
        return new StandInAd.InteractionListener() {
            @Override
            public void onAdShown() {
                showDebugToast(tag + key);
                // A shown ad is used up: clearing ready makes the next show load a new one.
                ready = false;
                shown = true;
                AdManager.reportAd(key, 3);
                if (callback != null) {
                    handler.post(callback::onShow);
                }
            }

            @Override
            public void onAdClicked() {
                AdManager.reportAd(key, 4);
                if (callback != null) {
                    handler.post(callback::onClick);
                }
            }

            @Override
            public void onAdClosed() {
                shown = false;
                // Resetting loadState lets the next load start at once instead of waiting out
                // timeoutMillis.
                loadState = 0;
                AdManager.reportAd(key, 5);
                if (callback != null) {
                    handler.post(callback::onClose);
                }
            }

            @Override
            public void onAdRenderFail(MMAdError error) {
                // loadState is left as it is; the banner test with no container sees "loaded" and
                // then "error 501" from this path.
                ready = false;
                shown = false;
                AdManager.reportEvent(key, 2, error.toString());
                if (callback != null) {
                    handler.post(() -> callback.onError(error.errorCode, error.errorMessage));
                }
            }
        };
    }

    @Override
    public boolean isShowing() {
        return shown;
    }

    @Override
    public boolean isReady() {
        // Expiry is checked on every call, so an ad past its time is dropped the first time anyone
        // asks.
        if (isExpired()) {
            ready = false;
        }
        return ready;
    }

    @Override
    public void dismiss() {
        // loadState goes back to 0 so a fresh load can start; ready is not changed here.
        loadedAd.destroy();
        shown = false;
        loadState = 0;
    }
}
