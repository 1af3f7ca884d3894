// Stand-in for the Unity engine's player view: it renders no game, holds the views added to it,
// keeps its paused state and records the messages sent to the game so that a run can see them.
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    public static final List<String> messages = new ArrayList<>();
    public boolean paused;

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
        messages.add(message);
    }

    public void addViewToPlayer(View view, boolean requestFocus) {
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (requestFocus) {
            view.requestFocus();
        }
    }

    public void removeViewFromPlayer(View view) {
        removeView(view);
    }

    /**
     * This only sets the flag; the real player also pauses the running game.
     */
    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }
}
