package com.ec.zizera.app;

import android.content.Intent;

import com.ec.zizera.Host;
import com.ec.zizera.internal.version.ChangeManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "share" service through the Android chooser and through the manifest's registered provider. */
@RunWith(RobolectricTestRunner.class)
public class ShareServiceTest {

    @Rule
    public final Host.Server server = new Host.Server();

    private static Intent shared(Host host) {
        Intent chooser = shadowOf(host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static long versionChecks(Host.Server server, int from) {
        java.util.List<String> requests = server.get().requests();
        return requests.subList(from, requests.size()).stream().filter(r -> r.contains("versions?where=model+is+notifications")).count();
    }

    @Test
    public void shareThroughChooserAndDefaultProvider() {
        Host host = new Host();
        host.launch();
        // Reopened twice in one process, each time after the page's update check found the stand-in's newer package;
        // each start is initialised once, so it asks once for the notifications' version.
        for (int reopen = 0; reopen < 2; reopen++) {
            host.runUntil(() -> ChangeManager.getInstance().getState() == ChangeManager.UPDATE_STATE.NOTIFIED_APP_UPDATE, 10000);
            host.closeAll();
            ShadowDialog.reset();
            int before = server.get().requests().size();
            assertEquals(PageActivity.class, host.launch().getClass());
            host.runUntil(() -> versionChecks(server, before) > 0, 10000);
            host.runUntil(() -> false, 1000);
            assertEquals(1, versionChecks(server, before));
        }
        shadowOf(host.app()).clearNextStartedActivities();

        host.send("share", "shareTo", "[\"page\",{\"title\":\"Sofa\",\"displayThumbURL\":\"http://127.0.0.1/sofa.jpg\"}]", "s1");
        Intent intent = shared(host);
        assertEquals("http://127.0.0.1/sofa.jpg", intent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Sofa", intent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(PageCalls.lastScript(host).contains("'s1','true'"));
        // An image path goes with the text as a stream, to any app that takes it.
        host.send("share", "shareTo", "[\"page\",{\"title\":\"Sofa\",\"imagePath\":\"file:///sdcard/sofa.jpg\"}]", "s4");
        intent = shared(host);
        assertEquals(android.net.Uri.parse("file:///sdcard/sofa.jpg"), intent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertNull(intent.getPackage());

        host.send("share", "shareTo", "[\"Look at this\",{\"title\":\"Chair\"},\"default\"]", "s2");
        intent = shared(host);
        assertEquals("Look at this", intent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Chair", intent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(PageCalls.lastScript(host).contains("'s2','true'"));
        assertNull(shadowOf(host.app()).getNextStartedActivity());

        // A provider the manifest does not list shares nothing.
        host.send("share", "shareTo", "[\"Look\",{},\"elsewhere\"]", "s3");
        assertNull(shadowOf(host.app()).getNextStartedActivity());
        assertTrue(PageCalls.lastScript(host).contains("'s3','false'"));

        // The app service shares the same way, and lists the manifest's providers.
        host.send("app", "share", "[\"default\",{\"title\":\"Lamp\"}]", "a1");
        assertEquals("Lamp", shared(host).getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(PageCalls.lastScript(host).contains("'a1','true'"));
        assertTrue(host.invoke("app", "getProviders", "[{}]").contains("'[\"default\"]'"));
    }
}
