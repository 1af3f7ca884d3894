/*
 * Drives MainActivity under Robolectric, one test per behaviour of the game screen. Each test
 * picks a pack type through start(), builds the activity and moves the main looper's clock with
 * idle() to pass timed steps. It then checks view visibility, shown dialogs, started intents and
 * the messages the UnityPlayer stub records. App.PACK_TYPE, the FloatPanelController singleton,
 * the recorded messages and the ad flags c05 and c12 are static, so reset() puts them back before
 * and after every test.
 */
package com.jaltalor.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.jaltalor.R;
import com.jaltalor.ad.AdManager;
import com.jaltalor.ad.FloatPanelController;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

    /**
     * Advances the main looper's clock by ms and runs every task posted to fall due within that
     * time; the timed steps below (splash, countdown, delayed layers) rely on it.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * PACK_TYPE is set before building, so the activity sees it from onCreate on; setup() runs
     * create, start, resume and visible.
     */
    static MainActivity start(int packType) {
        App.PACK_TYPE = packType;
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Sends only the key-down event and requires dispatchKeyEvent to report it as consumed.
     */
    static void back(MainActivity a) {
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    @Before
    @After
    public void reset() {
        ReflectionHelpers.setStaticField(FloatPanelController.class, "instance", null);
        App.PACK_TYPE = 2;
        UnityPlayer.messages.clear();
        AdManager.config.data.c05 = 0;
        AdManager.config.data.c12 = 0;
    }

    @Test
    public void closeButtonOpensCountdownThenGivesWayToMusicButton() {
        // At 3000 ms the splash has given way to the close button, as MainActivityStartTest also
        // checks.
        MainActivity a = start(2);
        idle(3000);
        assertEquals(View.VISIBLE, a.closeButton.getVisibility());
        // Pausing first means the assertFalse after one second shows that the countdown path
        // resumed the player.
        a.mUnityPlayer.pause();
        a.closeButton.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The countdown starts at 8, formatted into str_return_game.
        assertEquals(a.getString(R.string.str_return_game, 8),
                ((TextView) d.findViewById(R.id.countdown_text)).getText().toString());
        idle(1000);
        assertFalse(a.mUnityPlayer.paused);
        d.findViewById(R.id.ok_button).performClick();
        assertFalse(d.isShowing());
        // This is 10 s after the click (1000 + 9000 ms): by then the close button is gone for good
        // and the music button has taken its place.
        idle(9000);
        assertEquals(View.GONE, a.closeButton.getVisibility());
        assertEquals(View.VISIBLE, a.musicButton.getVisibility());
    }

    @Test
    public void menuOpensPrivacyDialogWhoseLinksOpenTheirPages() {
        // Under pack 1 the music button is usable right after setup, with no idling.
        MainActivity a = start(1);
        a.musicButton.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        TextView hint = d.findViewById(R.id.hint_text);
        Spanned text = (Spanned) hint.getText();
        assertEquals(a.getString(R.string.str_service_term), text.toString());
        // The text must hold exactly two links, checked in span order: privacy policy first, then
        // the service terms.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        String[][] expected = {{a.getString(R.string.str_privacy_policy), a.getString(R.string.str_privacy_url)},
                {a.getString(R.string.str_service_term_arg), a.getString(R.string.str_service_url)}};
        assertEquals(2, links.length);
        for (int i = 0; i < 2; i++) {
            assertEquals(expected[i][0], text.subSequence(text.getSpanStart(links[i]), text.getSpanEnd(links[i])).toString());
            links[i].onClick(hint);
            // Each click starts WActivity with the page URL under the empty-string extra key;
            // building WActivity from that intent must load the same URL into the WebView that is
            // the first child of its content view.
            Intent intent = shadowOf(a).getNextStartedActivity();
            assertEquals(WActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(expected[i][1], intent.getStringExtra(""));
            WActivity page = Robolectric.buildActivity(WActivity.class, intent).setup().get();
            WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(expected[i][1], shadowOf(web).getLastLoadedUrl());
        }
        // A click while the dialog is still showing must not open a second copy.
        a.musicButton.performClick();
        assertSame(d, ShadowDialog.getLatestDialog());
        d.findViewById(R.id.ok_button).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void backKeyOpensPopupOrEndsTheProcessByPackType() {
        // Packs 2 and 1 answer Back with the popup; pack 0 ends the process instead. ShadowProcess
        // only records the kill, so the run goes on.
        for (int pack : new int[]{2, 1}) {
            MainActivity a = start(pack);
            back(a);
            assertEquals(View.VISIBLE, a.popupLayout.getVisibility());
        }
        // Checked before pack 0 runs, to show that packs 2 and 1 did not kill the process.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        back(start(0));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void popupRestartsAndExitsTheGame() {
        // With c05 set, no layer is current straight after Back, and right_layer becomes current
        // once 1000 ms have passed.
        AdManager.config.data.c05 = 1;
        MainActivity a = start(2);
        back(a);
        assertNull(FloatPanelController.getInstance().getCurrentLayer());
        idle(1000);
        assertSame(a.rootView.findViewById(R.id.right_layer), FloatPanelController.getInstance().getCurrentLayer());
        // Pausing first lets the next checks show that Restart both hides the popup and resumes
        // the player.
        a.mUnityPlayer.pause();
        a.popupLayout.findViewById(R.id.restart_button).performClick();
        assertEquals(View.GONE, a.popupLayout.getVisibility());
        assertFalse(a.mUnityPlayer.paused);
        back(a);
        a.popupLayout.findViewById(R.id.exit_button).performClick();
        assertEquals(View.GONE, a.popupLayout.getVisibility());
        assertTrue(a.isFinishing());
        // Restart sends "101" and Exit sends "100", in that order, and nothing else reaches the
        // game.
        assertEquals(Arrays.asList("101", "100"), UnityPlayer.messages);
    }

    @Test
    public void packOneAndZeroStartWithoutAdLayers() {
        // Under pack 0 the controller holds the activity but no root view, the splash is already
        // gone, and the music button is never created.
        MainActivity b = start(0);
        assertSame(b, FloatPanelController.getInstance().getActivity());
        assertNull(ReflectionHelpers.getField(FloatPanelController.getInstance(), "rootView"));
        assertEquals(View.GONE, b.splashImage.getVisibility());
        assertEquals(View.VISIBLE, b.closeButton.getVisibility());
        assertNull(b.musicButton);
        assertNull(b.getWindow().getDecorView().findViewById(R.id.music_button));

        // Pack 1 keeps its splash longer than pack 2: it is still up at 4500 ms and gone by 5000
        // ms, when the close button appears.
        MainActivity a = start(1);
        assertNull(ReflectionHelpers.getField(FloatPanelController.getInstance(), "rootView"));
        idle(4500);
        assertEquals(View.VISIBLE, a.splashImage.getVisibility());
        assertEquals(View.GONE, a.closeButton.getVisibility());
        idle(500);
        assertEquals(View.GONE, a.splashImage.getVisibility());
        assertEquals(View.VISIBLE, a.closeButton.getVisibility());
    }

    @Test
    public void lifecycleReattachesRootViewAfterStop() {
        // Built directly rather than through start(), so the pack type is reset()'s value of 2.
        // After a full stop and restart, rootView must be the player's only child again and both
        // pause flags must be cleared.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        c.pause();
        assertTrue(a.paused);
        assertTrue(a.mUnityPlayer.paused);
        c.stop().restart().start().resume();
        assertEquals(1, a.mUnityPlayer.getChildCount());
        assertSame(a.rootView, a.mUnityPlayer.getChildAt(0));
        assertFalse(a.paused);
        assertFalse(a.mUnityPlayer.paused);
    }

    @Test
    public void oActivityShowsFullScreenAndFinishesItself() {
        // c12 is 0 here (reset), yet a checkAndRunCode12 call still starts OActivity.
        MainActivity a = start(2);
        FloatPanelController.getInstance().checkAndRunCode12();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(OActivity.class.getName(), intent.getComponent().getClassName());
        OActivity o = Robolectric.buildActivity(OActivity.class, intent).setup().get();
        // OActivity must run full screen with no visible action bar, and finish on its own between
        // 400 and 500 ms.
        assertNotEquals(0, o.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertTrue(o.getActionBar() == null || !o.getActionBar().isShowing());
        idle(400);
        assertFalse(o.isFinishing());
        idle(100);
        assertTrue(o.isFinishing());
    }

    @Test
    public void appEventsReachTheGame() {
        MainActivity a = start(2);
        App app = App.getInstance();
        app.sendEvent(1);
        app.grantReward(2);
        app.setRewardIcon(3);
        app.setCfgState(4);
        a.sendMsg("5");
        // Every App call and sendMsg reaches the game in call order, each number as its decimal
        // string.
        assertEquals(Arrays.asList("1", "2", "3", "4", "5"), UnityPlayer.messages);
    }

    // Rules and error paths the screen rests on.

    @Test
    public void otherKeysAndBackReleaseGoToTheActivity() {
        // Pack 0 is used because there a Back key-down kills the process. A key-up of Back, or a
        // key other than Back, must neither kill it, finish the activity nor show the popup.
        MainActivity a = start(0);
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(a.isFinishing());
        assertEquals(View.GONE, a.popupLayout.getVisibility());
    }

    @Test
    public void dialogsRefuseASecondCopyOnlyWhileShowing() {
        // A second click while a dialog is showing gives the same dialog. Once it is dismissed,
        // the next click shows a new one. The privacy dialog below follows the same rule.
        MainActivity a = start(2);
        idle(3000);
        a.closeButton.performClick();
        Dialog countdown = ShadowDialog.getLatestDialog();
        a.closeButton.performClick();
        assertSame(countdown, ShadowDialog.getLatestDialog());
        countdown.findViewById(R.id.ok_button).performClick();
        a.closeButton.performClick();
        assertNotSame(countdown, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        a.musicButton.performClick();
        Dialog privacy = ShadowDialog.getLatestDialog();
        privacy.findViewById(R.id.ok_button).performClick();
        a.musicButton.performClick();
        assertNotSame(privacy, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void oActivityStartsOnEveryCountWhenCode12IsSet() {
        // With c12 set, two calls in a row both start OActivity and return different booleans.
        AdManager.config.data.c12 = 1;
        MainActivity a = start(2);
        FloatPanelController ctrl = FloatPanelController.getInstance();
        boolean first = ctrl.checkAndRunCode12();
        assertEquals(OActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertNotEquals(first, ctrl.checkAndRunCode12());
        assertEquals(OActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
