/*
 * Calls the "counters" service by name. Update adds its amount and answers the new total (2 then 3
 * gives 5), get answers the current value, and reset sets one counter to 0 while the others keep
 * theirs.
 */
package com.ec.zizera.app;

import com.ec.zizera.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** The page's "counters" service. */
@RunWith(RobolectricTestRunner.class)
public class CounterServiceTest {

    @Test
    public void countersUpdateGetAndReset() {
        Host host = new Host();
        host.launch();
        assertTrue(host.invoke("counters", "update", "[\"visits\",2]").contains("'2'"));
        assertTrue(host.invoke("counters", "update", "[\"visits\",3]").contains("'5'"));
        PageCalls.call(host, "counters", "update", "[\"shares\",7]");
        assertTrue(host.invoke("counters", "get", "[\"shares\"]").contains("'7'"));
        PageCalls.call(host, "counters", "reset", "[\"visits\"]");
        assertTrue(host.invoke("counters", "get", "[\"visits\"]").contains("'0'"));
        assertTrue(host.invoke("counters", "get", "[\"shares\"]").contains("'7'"));
    }
}
