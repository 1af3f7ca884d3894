/*
 * The tests read AdManager's effects through Robolectric: device reports as JSON log lines, the
 * device id in the default preferences, counters in the package-named preferences, the FloatingX
 * menu's visibility and the latest toast. Each test starts from AdTestBase's reset state and new
 * activity.
 */
package com.jaltalor.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.jaltalor.game.App;
import com.jaltalor.util.AdReport;
import com.petterp.floatingx.FloatingX;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.UUID;

// The device report at start, the event reports, the float menu on panel events, the counters,
// the device id, the interval rule and the debug toast.
public class AdManagerTest extends AdTestBase {

    private static SharedPreferences idStore() {
        // The device id lives in the default preferences, so a store that is no longer empty shows
        // a report got as far as asking for it.
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance());
    }

    // The launch counters in the device reports logged so far.
    private static List<Integer> reportedCounts() {
        // Device reports are the log messages starting with "{"; each is parsed with fastjson and
        // its KEY_COUNT value read.
        return ShadowLog.getLogs().stream().filter(l -> l.msg.startsWith("{"))
                .map(l -> JSON.parseObject(l.msg).getIntValue(AdManager.KEY_COUNT)).toList();
    }

    @Test
    public void eachStartCountsAndReportsTheLaunch() {
        // The application created for this test counted its launch from an empty store, so its
        // report carries 1.
        assertEquals(1, (int) reportedCounts().get(0));
        int count = AdManager.getCounter(AdManager.KEY_COUNT);
        // A second onCreate raises the counter by one and sends a report with the new value.
        App.getInstance().onCreate();
        assertEquals(count + 1, AdManager.getCounter(AdManager.KEY_COUNT));
        assertEquals(count + 1, (int) reportedCounts().get(reportedCounts().size() - 1));
    }

    @Test
    public void eventsAreReportedOnlyWithAValidConfigThatSaysC01() {
        int[][] configs = {{0, 1}, {1, 0}, {1, 1}}; // valid, c01
        for (int[] c : configs) {
            // Cleared on each pass, so any stored id must come from this pass's report.
            idStore().edit().clear().commit();
            config(c[1]);
            AdManager.config.valid = c[0] == 1;
            AdManager.reportAd("unit-1", 3);
            // a report gets as far as the device id, then sealing fails on the hidden charset: no request leaves
            assertEquals(c[0] == 1 && c[1] == 1, !idStore().getAll().isEmpty());
        }
    }

    @Test
    public void floatAdHidesTheFloatingMenuUntilTheNextEvent() {
        // The floating menu view registered under PanelTags.TAG_FLOAT.
        View menu = FloatingX.control(PanelTags.TAG_FLOAT).getView();
        // An unrelated tag leaves the menu alone; TAG_FLOAT_A with event 1 hides it and sets
        // panelEnabled, and TAG_FLOAT_B with event 4 shows it again and clears the flag.
        AdManager.onPanelEvent("other", 1, "", "");
        assertEquals(View.VISIBLE, menu.getVisibility());
        AdManager.onPanelEvent(PanelTags.TAG_FLOAT_A, 1, "", "");
        assertEquals(View.INVISIBLE, menu.getVisibility());
        assertTrue(AdManager.panelEnabled);
        AdManager.onPanelEvent(PanelTags.TAG_FLOAT_B, 4, "", "");
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertFalse(AdManager.panelEnabled);
    }

    @Test
    public void countersPersistInTheAppPreferences() {
        AdManager.setCounter("c", 5);
        AdManager.incrementCounter("c");
        // Counters sit in preferences named after the package, opened in mode 0.
        SharedPreferences prefs = App.getInstance().getSharedPreferences(App.getInstance().getPackageName(), 0);
        assertEquals(6, prefs.getInt("c", 0));
        assertEquals(6, AdManager.getCounter("c"));
        AdManager.clearCounter("c");
        // A default of -1 coming back as 0 shows clearing stores zero instead of removing the key.
        assertEquals(0, prefs.getInt("c", -1));
    }

    @Test
    public void deviceIdIsAStoredUuidOrTheOaid() {
        idStore().edit().clear().commit();
        String id = AdManager.getDeviceId();
        // The round trip through UUID.fromString checks the canonical UUID form; a second call
        // returns the same stored id, and an "oaid" system property takes precedence once set.
        assertEquals(id, UUID.fromString(id).toString());
        assertEquals(id, AdManager.getDeviceId());
        System.setProperty("oaid", "oaid-1");
        assertEquals("oaid-1", AdManager.getDeviceId());
    }

    @Test
    public void shouldShowEveryIntervalPlusOneCountsOrFromTheOffset() {
        // {c12, count, interval, offset, expected}
        int[][] cases = {{0, 3, 2, 0, 1}, {0, 6, 2, 0, 1}, {0, 4, 2, 0, 0}, {0, 3, 0, 0, 0}, {0, 0, 2, 0, 0},
                {0, 2, 2, 2, 0}, {1, 2, 2, 2, 1}, {1, 5, 2, 2, 1}, {1, 3, 2, 2, 0}, {1, 1, 2, 2, 0}, {1, 3, 2, 0, 1}};
        // Traced from the rows: with c12 0 the rule is count % (interval + 1) == 0 with count
        // above 0, so 3 and 6 show at interval 2 while 4 does not, and interval 0 never shows;
        // with c12 1 and offset 2, counts 2 and 5 show (offset, then every third), 3 does not, 1
        // is below the offset, and offset 0 falls back to the first rule, so 3 shows.
        for (int[] c : cases) {
            AdManager.config.data.c12 = c[0];
            assertEquals(java.util.Arrays.toString(c), c[4] == 1, AdBase.shouldShow(c[1], c[2], c[3]));
        }
    }

    @Test
    public void debugToastOnlyWhenReportsAreEnabled() {
        // With reports off, no toast appears even after the looper runs.
        AdBase.showDebugToast("quiet");
        idle(0);
        assertNull(ShadowToast.getLatestToast());
        AdReport.enabled = true;
        AdBase.showDebugToast("loud");
        idle(0);
        assertEquals("loud", ShadowToast.getTextOfLatestToast());
    }
}
