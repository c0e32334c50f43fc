/*
 * Sends map.direction from the page and checks that the app starts a VIEW intent. Its URI must
 * carry the first argument as the destination and the second as the origin.
 */
package com.ec.zizera.app;

import android.content.Intent;
import android.net.Uri;

import com.ec.zizera.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** map.direction reaches the location manager, which opens the directions in a maps app. */
@RunWith(RobolectricTestRunner.class)
public class MapServiceTest {

    @Test
    public void directionOpensMapsFromOriginToDestination() {
        Host host = new Host();
        host.launch();
        // Drops activities started during launch, so the next started activity is the one from the
        // direction call.
        shadowOf(host.app()).clearNextStartedActivities();

        host.send("map", "direction", "[\"Store Wembley, London\",\"51.5,-0.12\"]");
        Intent intent = shadowOf(host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        Uri uri = intent.getData();
        assertEquals("51.5,-0.12", uri.getQueryParameter("origin"));
        assertEquals("Store Wembley, London", uri.getQueryParameter("destination"));
    }
}
