/*
 * Counts each launch and sends a device report when the application is created, keeps itself as a
 * static instance for the rest of the code, and forwards game events to one Unity object through
 * UnitySendMessage. Its back-press and activity helpers hand off to the game's activities.
 */
package com.jaltalor.game;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.StringDecoder;
import com.jaltalor.ad.AdManager;
import com.unity3d.player.UnityPlayer;

public class App extends Application {
    // 2: ad layers and floating windows, 1: floating windows, other: neither
    public static int PACK_TYPE = 2;
    private static final String GAME_OBJECT = StringDecoder.decode(new byte[]{}, "");
    /**
     * Set in onCreate; until then getInstance returns null, so DisplayUtil.getContext and
     * everything built on it need the application created first.
     */
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Counted before reportDevice so the report carries this launch: the first start reports
        // 1, and each further onCreate reports one more.
        AdManager.incrementCounter(AdManager.KEY_COUNT);
        AdManager.reportDevice();
    }

    static void sendToGame(String method, String message) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, method, message);
    }

    public void sendEvent(int event) {
        sendToGame(StringDecoder.decode(new byte[]{}, ""), String.valueOf(event));
    }

    public void grantReward(int reward) {
        sendToGame(StringDecoder.decode(new byte[]{}, ""), String.valueOf(reward));
    }

    public void setRewardIcon(int state) {
        sendToGame(StringDecoder.decode(new byte[]{}, ""), String.valueOf(state));
    }

    public void setCfgState(int state) {
        sendToGame(StringDecoder.decode(new byte[]{}, ""), String.valueOf(state));
    }

    public void handleBackPressed(Activity activity) {
        // Only an AActivity reacts; for any other activity the back press does nothing here.
        if (activity instanceof AActivity) {
            ((AActivity) activity).showPopupLayout();
        }
    }

    public void handleActivity(Activity activity) {
        activity.startActivity(new Intent(activity, OActivity.class));
    }
}
