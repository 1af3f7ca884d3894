/*
 * Holds the timing and load state that concrete ad units build on. The static timestamps and
 * handler are shared by every subclass, while each instance tracks its own placement, callback,
 * container and load progress. Subclasses supply loading, showing, readiness and dismissal, and
 * the base adds expiry, frequency checks and debug toasts.
 */
package com.jaltalor.ad;

import android.widget.FrameLayout;
import android.widget.Toast;

import com.jaltalor.util.AdReport;
import com.jaltalor.util.DelayedTaskHandler;
import com.jaltalor.util.DisplayUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class AdBase {
   public static long lastShowTime = 0L;
   public static long lastCloseTime = 0L;
   public static long lastRequestTime = 0L;
   public static long lastLoadTime = 0L;
   /**
    * Must be assigned before showDebugToast runs while AdReport.enabled is true, because it is
    * used without a null check.
    */
   public static DelayedTaskHandler handler;
   protected static Map<String, Long> timestamps = new HashMap<>();
   public String key;
   public String tag;
   protected String placementId;
   protected AdCallback callback;
   protected FrameLayout container;
   protected boolean loading;
   protected long loadStartTime;
   protected long lastExposeTime;
   /**
    * 30000 ms, that is 30 seconds.
    */
   protected long timeoutMillis = 30000L;
   protected int retryCount = 0;
   protected boolean shown;
   protected long expireTime;
   protected boolean ready;
   // loadState: 0 idle, 1 loading, 2 loaded, 3 failed
   protected int loadState;
   protected long loadedTime;

   public static void showDebugToast(String message) {
      if (AdReport.enabled) {
         handler.runOnUiThread(() -> {
            showToast(message);
         });
         AdReport.log(message);
      }

   }

   private static void showToast(String message) {
      Toast.makeText(DisplayUtil.getContext(), message, Toast.LENGTH_SHORT).show();
   }

   // True when the count hits the interval; with config c12 == 1 and a positive offset, counting starts at the offset.
   public static boolean shouldShow(int count, int interval, int offset) {
      // Example with interval 2: without an offset, counts 3, 6 and 9 pass because count % 3 == 0.
      // With offset 2, count 2 passes, then 5 and 8. The interval * count > 0 test rejects a zero
      // count or a zero interval.
      if (AdManager.config.data.c12 == 1 && offset > 0) {
         return interval * count > 0 && (count == offset || count > offset && (count - offset) % (interval + 1) == 0);
      } else {
         return interval * count > 0 && count % (interval + 1) == 0;
      }
   }

   public abstract void loadAd();

   protected abstract void loadAd(boolean force, AdCallback callback);

   public abstract void show(AdCallback callback);

   public abstract boolean isShowing();

   public abstract boolean isReady();

   public abstract void dismiss();

   public boolean isExpired() {
      // expireTime is a duration measured from loadedTime, not an absolute time.
      return System.currentTimeMillis() - loadedTime > expireTime;
   }

   public void release() {
   }
}
