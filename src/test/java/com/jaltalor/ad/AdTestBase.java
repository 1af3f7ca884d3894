package com.jaltalor.ad;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.jaltalor.game.App;
import com.jaltalor.game.MainActivity;
import com.jaltalor.util.AdReport;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

// Starts MainActivity with the ad layers (PACK_TYPE 2) on a fresh controller; resets the static state tests change.
@RunWith(RobolectricTestRunner.class)
public abstract class AdTestBase {
    protected MainActivity activity;
    protected final List<String> events = new ArrayList<>();
    protected final AdCallback callback = new AdCallback() {
        public void onLoaded() { events.add("loaded"); }
        public void onError(int code, String error) { events.add("error " + code); }
        public void onShow() { events.add("show"); }
        public void onClose() { events.add("close"); }
        public void onClick() { events.add("click"); }
    };

    @Before
    public void start() throws Exception {
        // Reset comes first so the activity starts with PACK_TYPE 2 and no controller left from an
        // earlier test.
        reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void reset() throws Exception {
        App.PACK_TYPE = 2;
        AdManager.config = new AdConfigResponse();
        AdManager.panelEnabled = false;
        AdBase.lastLoadTime = 0L;
        AdBase.timestamps.clear();
        AdReport.enabled = false;
        AdReport.debugMode = false;
        UnityPlayer.messages.clear();
        System.clearProperty("oaid");
        // These fields are private, so reflection sets them.
        setStatic(FloatPanelController.class, "instance", null);
        setStatic(AdManager.class, "floatVisible", true);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static void idle(long millis) {
        // Runs the tasks due within the given time and moves the looper clock on; idle(0) runs
        // only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // A valid config with every code set to the value.
    protected static void config(int value) {
        AdConfigResponse.Data d = AdManager.config.data;
        AdManager.config.valid = true;
        // A chained assignment sets every code to the same value.
        d.c01 = d.c02 = d.c03 = d.c04 = d.c05 = d.c09 = d.c11 = d.c12 = d.c14 = value;
    }

    // The stand-in's ad box last added to the parent: child 0 is the ad's word, child 1 its Close button.
    protected static ViewGroup box(ViewGroup parent) {
        // Takes the last child, so a box added after the layout's own views is the one found.
        return (ViewGroup) parent.getChildAt(parent.getChildCount() - 1);
    }

    protected static void press(ViewGroup parent, int child) {
        View v = box(parent).getChildAt(child);
        // The looper runs after the click so the posted callbacks have fired before the test
        // looks.
        v.performClick();
        idle(0);
    }
}
