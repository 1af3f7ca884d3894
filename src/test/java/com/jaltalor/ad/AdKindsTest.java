package com.jaltalor.ad;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

import org.junit.Test;

import ad.res.R;

// Each ad kind loads and shows through the ad stand-in inside the started MainActivity.
public class AdKindsTest extends AdTestBase {

    private ViewGroup content() {
        // The activity's content view; reward videos and interstitials put their boxes here.
        return activity.findViewById(android.R.id.content);
    }

    @Test
    public void rewardVideoShowsIsClickedRewardsTheGameAndCloses() {
        RewardVideoAdWrapper ad = new RewardVideoAdWrapper("reward", "unit-1", 600000L);
        // Shown before any load, so the ad loads first and the events begin with "loaded".
        ad.show(callback);
        idle(0);
        assertTrue(ad.isShowing());
        // Child 0, the ad's word, counts as a click; letting the full video length pass then sends
        // a single "0" to the game.
        press(content(), 0);
        idle(MMRewardVideoAd.VIDEO_MILLIS);
        assertEquals(asList("0"), UnityPlayer.messages);
        press(content(), 1);
        assertFalse(ad.isShowing());
        assertEquals(asList("loaded", "show", "click", "close"), events);
    }

    @Test
    public void rewardVideoClosedEarlyIsSkippedWithoutReward() {
        RewardVideoAdWrapper ad = new RewardVideoAdWrapper("reward", "unit-1", 600000L);
        ad.show(callback);
        idle(1000);
        // Closed at 1000 ms, before the video's length has passed, so no reward message follows
        // and no click is recorded.
        press(content(), 1);
        idle(MMRewardVideoAd.VIDEO_MILLIS);
        assertTrue(UnityPlayer.messages.isEmpty());
        assertFalse(ad.isShowing());
        assertEquals(asList("loaded", "show", "close"), events);
    }

    @Test
    public void rewardVideoLoadErrorReachesTheCallback() {
        new RewardVideoAdWrapper("reward", "", 600000L).show(callback);
        idle(0);
        assertEquals(asList("error 404"), events);
    }

    @Test
    public void rewardVideoExpiresAfterItsExpireTime() throws InterruptedException {
        RewardVideoAdWrapper ad = new RewardVideoAdWrapper("reward", "unit-1", 200L);
        // Loads without showing, so ready can be watched on its own.
        ad.loadAd(false, callback);
        idle(0);
        assertTrue(ad.isReady());
        Thread.sleep(300); // the app's classes are not instrumented: their clock is the real one
        assertFalse(ad.isReady());
    }

    @Test
    public void secondLoadWhileLoadingIsRefused() {
        RewardVideoAdWrapper ad = new RewardVideoAdWrapper("reward", "unit-1", 600000L);
        ad.loadAd(false, callback);
        // The second call comes while the first load is under way and is refused: a single
        // "loaded".
        ad.loadAd(false, callback);
        idle(0);
        assertEquals(asList("loaded"), events);
    }

    @Test
    public void rewardVideoShownWhileItsPreloadRunsShowsWhenLoaded() {
        RewardVideoAdWrapper ad = new RewardVideoAdWrapper("reward", "unit-1", 600000L);
        // The preload carries no callback, so only the show triggered by the later call reaches
        // the events.
        ad.loadAd();
        ad.show(callback);
        idle(0);
        assertTrue(ad.isShowing());
        assertEquals(asList("show"), events);
    }

    @Test
    public void bannerLoadsOnceShowsInItsLayerAndCloses() {
        FrameLayout top = activity.findViewById(R.id.top_layer);
        MiBannerAd ad = new MiBannerAd("banner", "unit-1", 300000L, top);
        ad.show(callback);
        ad.show(callback); // refused while the first load is under way
        idle(0);
        assertEquals(1, top.getChildCount());
        // Child 0 records a click; child 1, the Close button, closes the banner and takes its box
        // out of the layer.
        press(top, 0);
        press(top, 1);
        assertEquals(0, top.getChildCount());
        assertEquals(asList("loaded", "show", "click", "close"), events);
    }

    @Test
    public void bannerWithoutAPlaceFailsToRender() {
        // With no container the load succeeds but rendering fails with code 501.
        new MiBannerAd("banner", "unit-1", 300000L, null).show(callback);
        idle(0);
        assertEquals(asList("loaded", "error 501"), events);
    }

    @Test
    public void templateAdsFillTheFirstLayerThenTheSecondAndAreDismissed() {
        FrameLayout first = activity.findViewById(R.id.top_right_layer);
        FrameLayout second = activity.findViewById(R.id.right_layer);
        // Both ads share the same two layers: a, shown first, takes the first, and b finds it
        // occupied and goes to the second.
        TemplateAdManager a = new TemplateAdManager("template", "unit-1", 600000L, first, second);
        TemplateAdManager b = new TemplateAdManager("template", "unit-2", 600000L, first, second);
        a.show(callback);
        idle(0);
        b.show(callback);
        idle(0);
        assertEquals(1, first.getChildCount());
        assertEquals(1, second.getChildCount());
        // Dismissing destroys each ad, which takes its box out of its layer.
        a.dismiss();
        b.dismiss();
        assertEquals(0, first.getChildCount() + second.getChildCount());
        assertFalse(a.isShowing());
    }

    @Test
    public void floatTemplateShowsInTheBottomRightLayer() {
        FrameLayout corner = activity.findViewById(R.id.bottom_right_layer);
        // The single corner layer serves as both layers of the template ad.
        new TemplateFloatAd("float", "unit-1", 600000L, corner).show(callback);
        idle(0);
        assertEquals(1, corner.getChildCount());
        assertEquals(asList("loaded", "show"), events);
    }

    @Test
    public void interstitialShowsOverTheActivityAndIsDismissed() {
        ActivityPanelTask ad = new ActivityPanelTask("panel", "unit-1", 600000L, false);
        int before = content().getChildCount();
        ad.show(callback);
        idle(0);
        assertEquals(600, box(content()).getLayoutParams().width);
        // the controller dismisses only the tasks it built (all under the hidden empty key), not this one
        FloatPanelController.getInstance().stopRunningTasks();
        // Still present after the controller stops its tasks.
        assertEquals(before + 1, content().getChildCount());
        ad.dismiss();
        // dismiss destroys the ad, which removes its box from the content view.
        assertEquals(before, content().getChildCount());
        assertFalse(ad.isShowing());
    }
}
