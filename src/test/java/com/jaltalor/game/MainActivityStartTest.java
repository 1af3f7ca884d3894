/*
 * Checks the pack-2 start-up: right after setup the splash image is visible and the close button
 * gone, and 3000 ms of main-looper time later the two have swapped.
 */
package com.jaltalor.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.jaltalor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void splashShowsThenGivesWayToTheCloseButton() {
        App.PACK_TYPE = 2;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View splash = activity.findViewById(R.id.splash_image);
        View close = activity.findViewById(R.id.close_button);
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertEquals(View.GONE, close.getVisibility());

        // The clock only moves when the test moves it, so the swap is checked at exactly 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));

        assertEquals(View.GONE, splash.getVisibility());
        assertEquals(View.VISIBLE, close.getVisibility());
    }
}
