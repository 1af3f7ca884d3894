/*
 * Each test sets the shared counter to a known value, calls the controller, runs the looper where
 * delays matter, and reads how many sequences started, checking events and started activities
 * alongside. Config codes and the valid flag are set through config(value) before the calls that
 * read them.
 */
package com.jaltalor.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.jaltalor.game.OActivity;

import org.junit.Test;

// The game's calls into FloatPanelController. While the strings are hidden every key and tag is the
// same empty string, so each started sequence is the one under the empty tag and each one that starts advances the
// one shared rotation counter: that counter is what these tests watch. No sequence shows an ad (its ad unit id is empty).
public class FloatPanelControllerTest extends AdTestBase {
    /**
     * The counter key read through AdManager's counters.
     */
    private static final String SHARED = PanelTags.PANEL_PRIMARY + PanelTags.INDEX_SUFFIX;

    private static FloatPanelController ctrl() {
        return FloatPanelController.getInstance();
    }

    private static int starts() {
        return AdManager.getCounter(SHARED);
    }

    @Test
    public void sequencesStartButSelectNoAd() {
        AdManager.setCounter(SHARED, 0);
        // Of these four calls two start a sequence, as the count of 2 after the looper runs shows;
        // none reaches the callback.
        assertFalse(ctrl().startPage(PanelTags.PANEL_PRIMARY));
        ctrl().restoreDefaultPage();
        assertFalse(ctrl().startSequence(PanelTags.REWARD, 2, callback));
        assertFalse(ctrl().startPage("no-such-tag"));
        idle(1000);
        assertEquals(2, starts());
        assertTrue(events.isEmpty());
        // TEMPLATE_1 maps to the activity's top-right layer.
        assertEquals(ctrl().getLayerByKey(PanelKeys.TEMPLATE_1), activity.findViewById(ad.res.R.id.top_right_layer));
    }

    @Test
    public void preloadsAskTheServiceForTheGroupsAds() {
        // isAnyTaskRunning also preloads, stamping lastLoadTime within the last second.
        AdBase.lastLoadTime = 0L;
        assertFalse(ctrl().isAnyTaskRunning());
        assertTrue(System.currentTimeMillis() - AdBase.lastLoadTime < 1000);
        AdBase.lastLoadTime = 0L;
        // Group index 2 returns false and loads nothing; index 0 returns true and starts a load.
        assertFalse(ctrl().stopSequenceGroup(PanelTags.REWARD, 2));
        assertEquals(0L, AdBase.lastLoadTime);
        assertTrue(ctrl().stopSequenceGroup(PanelTags.REWARD, 0));
        assertTrue(AdBase.lastLoadTime > 0);
    }

    @Test
    public void repeatCountPlaysTheGroupOnEverySecondCount() {
        // Without a valid config it returns true and starts nothing; with config 0 the first false
        // call starts one sequence and returns false, a true call starts none, and the next false
        // call starts two, taking the counter from 1 to 3.
        assertTrue(ctrl().checkRepeatCount(false));
        config(0);
        AdManager.setCounter(SHARED, 0);
        assertFalse(ctrl().checkRepeatCount(false));
        assertEquals(1, starts());
        assertTrue(ctrl().checkRepeatCount(true));
        assertEquals(1, starts());
        assertTrue(ctrl().checkRepeatCount(false));
        assertEquals(3, starts());
    }

    @Test
    public void code12RunsCode03OnOddCountsAndAlwaysStartsTheShortActivity() {
        config(1);
        AdManager.setCounter(SHARED, 0);
        // With c12 1 it returns true, starts two sequences and opens OActivity; with c12 0 it
        // returns false, starts one and still opens OActivity.
        assertTrue(ctrl().checkAndRunCode12());
        assertEquals(2, starts());
        assertEquals(OActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        AdManager.config.data.c12 = 0;
        assertFalse(ctrl().checkAndRunCode12());
        assertEquals(3, starts());
        assertEquals(OActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void handleCodesStartTheirSequenceUnlessTheConfigSaysZero() {
        Runnable[] calls = {ctrl()::handleCode02Top, ctrl()::handleCode02Side, ctrl()::handleCode02Bottom,
                ctrl()::handleCode02Center, ctrl()::handleCode03, ctrl()::handleCode04, ctrl()::handleCode04Alt,
                ctrl()::handleCode05, ctrl()::handleCode05Alt, ctrl()::handleCode14};
        int[][] configs = {{1, 0, 0}, {0, 0, 0}, {1, 1, 1}}; // valid, code, sequences started by each call
        for (int[] c : configs) {
            config(c[1]);
            AdManager.config.valid = c[0] == 1;
            for (Runnable call : calls) {
                AdManager.setCounter(SHARED, 0);
                // Each call starts from a counter of 0, so starts() counts only its own sequences.
                call.run();
                assertEquals(c[2], starts());
            }
        }
    }

    @Test
    public void everySecondCycleStartsTheSecondaryPanelLater() {
        config(1);
        AdManager.setCounter(SHARED, 0);
        // Two handleCode03 calls with a cycle between them start two sequences; the next
        // advanceCycle starts none at once and one more after 500 ms.
        ctrl().handleCode03();
        ctrl().advanceCycle();
        ctrl().handleCode03();
        assertEquals(2, starts());
        ctrl().advanceCycle();
        assertEquals(2, starts());
        idle(500);
        assertEquals(3, starts());
    }

    @Test
    public void returnCheckAfterTheSplashAndRestartRunTheirCodesAfterTheirDelays() {
        config(1);
        AdManager.setCounter(SHARED, 0);
        idle(3000); // the splash ends and calls scheduleReturnCheck
        assertEquals(1, starts());
        // Nothing more runs until 8500 ms in total, when two more start; scheduleRestart then
        // starts three after exactly 1000 ms and none at 999.
        idle(4000);
        assertEquals(1, starts());
        idle(1500); // 5 s after the splash
        assertEquals(3, starts());
        assertTrue(ctrl().scheduleRestart());
        idle(999);
        assertEquals(3, starts());
        idle(1);
        assertEquals(6, starts());
    }

    @Test
    public void pendingKeyIsFinishedOnce() {
        config(1);
        AdManager.setCounter(SHARED, 0);
        // A pending key ending in PanelTags.MESSAGE is finished only once: two calls give one
        // start and send no message to the game.
        ctrl().setPendingKey("pending" + PanelTags.MESSAGE);
        ctrl().finishPendingKey();
        ctrl().finishPendingKey();
        assertEquals(1, starts());
        assertTrue(com.unity3d.player.UnityPlayer.messages.isEmpty());
    }
}
