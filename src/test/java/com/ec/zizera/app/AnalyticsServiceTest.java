/*
 * Drives the analytics service through PageCalls and checks the events recorded by the Firebase
 * analytics class, then looks for the log line a reset leaves. Checks on the recorded events index
 * from the list size taken before the calls, so they count only the events this test adds.
 */
package com.ec.zizera.app;

import android.os.Bundle;
import android.util.Pair;

import com.ec.zizera.Host;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The "analytics" service fans calls out to the registered Firebase tracker. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsServiceTest {

    @Test
    public void callsReachTheFirebaseTracker() {
        Host host = new Host();
        host.launch();
        // The logged-event list may already hold events from launch, so later indexes are offsets
        // from this size. With 4 earlier events, the page view is at 4, the basket event at 5 and
        // the timing at 6.
        int before = FirebaseAnalytics.getLoggedEvents().size();

        PageCalls.call(host, "analytics", "trackPageView", "[\"home\",{\"section\":\"sofas\"}]");
        PageCalls.call(host, "analytics", "trackEvent", "[\"basket\",\"add.item\",\"sofa\",{\"qty\":2}]");
        PageCalls.call(host, "analytics", "trackTime", "[\"page\",\"load\",\"1200\"]");
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getLoggedEvents();
        assertEquals(before + 3, events.size());
        assertEquals("screen_view", events.get(before).first);
        assertEquals("home", events.get(before).second.getString("screen_name"));
        assertEquals("sofas", events.get(before).second.getString("section"));
        // The action "add.item" is logged as "add_item", and qty 2 is read back as a long.
        assertEquals("add_item", events.get(before + 1).first);
        assertEquals(2L, events.get(before + 1).second.getLong("qty"));
        assertEquals("1200", events.get(before + 2).second.getString("duration"));

        // The tracker is stored under "firebase"; a page may name it in any case.
        PageCalls.call(host, "analytics", "resetAttributes", "[\"FireBase\",\"plan\"]");
        // Any matching log line sets the flag through |=, so the order of the logs does not
        // matter.
        boolean reset = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            reset |= item.msg.equals("setUserProperty plan=null");
        }
        assertTrue(reset);
    }
}
