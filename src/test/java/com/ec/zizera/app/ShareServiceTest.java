package com.ec.zizera.app;

import android.content.Intent;

import com.ec.zizera.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 15: the "share" service through the Android chooser and through the manifest's registered provider. */
@RunWith(RobolectricTestRunner.class)
public class ShareServiceTest {

    private static Intent shared(Host host) {
        Intent chooser = shadowOf(host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareThroughChooserAndDefaultProvider() {
        Host host = new Host();
        host.launch();
        shadowOf(host.app()).clearNextStartedActivities();

        host.send("share", "shareTo", "[\"page\",{\"title\":\"Sofa\",\"displayThumbURL\":\"http://127.0.0.1/sofa.jpg\"}]", "s1");
        Intent intent = shared(host);
        assertEquals("http://127.0.0.1/sofa.jpg", intent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Sofa", intent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(PageCalls.lastScript(host).contains("'s1','true'"));

        host.send("share", "shareTo", "[\"Look at this\",{\"title\":\"Chair\"},\"default\"]", "s2");
        intent = shared(host);
        assertEquals("Look at this", intent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Chair", intent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(PageCalls.lastScript(host).contains("'s2','true'"));

        // A provider the manifest does not list shares nothing.
        host.send("share", "shareTo", "[\"Look\",{},\"elsewhere\"]", "s3");
        assertNull(shadowOf(host.app()).getNextStartedActivity());
    }
}
