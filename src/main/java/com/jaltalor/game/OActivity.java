/*
 * Shows a full-screen activity with no title or action bar, then closes itself 500 ms after
 * creation.
 */
package com.jaltalor.game;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.StringDecoder;
import com.jaltalor.util.DelayedTaskHandler;

public class OActivity extends Activity {

    private static String configValue = StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, ""));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called right after super.onCreate, since window features must be requested before any
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        // A DelayedTaskHandler built with no looper argument calls finish after 500 ms.
        new DelayedTaskHandler().runDelayed(this::finish, 500);
    }
}
