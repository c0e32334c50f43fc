/*
 * Walks a content update in order: launch, wait for the update dialog, decline through a page
 * event, confirm through the dialog's button, then check again. The installed home page, read from
 * the file behind the WebView's URL, shows what is installed at each step. The server rule's
 * request log shows what was fetched. The steps must keep this order, because the final check
 * expects the version that the confirm installed.
 */
package com.ec.zizera.app;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ec.zizera.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Content update from the stand-in's newer manifest: dialog, cancel, apply, then 304. */
@RunWith(RobolectricTestRunner.class)
public class ContentUpdateTest {

    /**
     * The request line for the manifest check, as the server rule records it.
     */
    private static final String MANIFEST = "GET /v1/services/apps/1/dev/manifest";
    @Rule
    public final Host.Server server = new Host.Server();

    @Test
    public void newerManifestShowsDialogCancelKeepsApplyInstallsThenNotModified() throws Exception {
        Host host = new Host();
        host.launch();
        // The WebView's URL is a file URI, so it maps to the installed home page on disk.
        File home = new File(URI.create(Host.webView(host.current()).getUrl()));
        String installed = Files.readString(home.toPath());

        // PageActivity checks 2 s after it resumes; the stand-in's 1.1.0 beats the installed 1.0.0.
        host.runUntil(() -> Host.dialogText().contains("New content is available"), 20000);
        assertTrue(Host.dialogText(), Host.dialogText().contains("New content is available. Update now?"));
        assertTrue(server.get().requests().toString(), server.get().requests().contains(MANIFEST));

        // The page declines: nothing is fetched and the installed page stays.
        PageCalls.callWithId(host, "app", "raiseNativeEvent", "[\"app.update.cancel\",{}]");
        // A condition that is never true makes the host run for the whole 500, giving any stray
        // download time to show up before the checks.
        host.runUntil(() -> false, 500);
        assertEquals(installed, Files.readString(home.toPath()));
        assertTrue(server.get().requests().stream().noneMatch(r -> r.endsWith(".zip")));

        // The user confirms: the minor update's delta package is fetched, unzipped over the
        // installed one, and the page reloads.
        int reloads = shadowOf(Host.webView(host.current())).getReloadInvocations();
        // Reloads are counted before confirming, so the wait below sees only the reload the update
        // causes.
        confirm();
        host.runUntil(() -> shadowOf(Host.webView(host.current())).getReloadInvocations() > reloads, 20000);
        assertTrue(server.get().requests().contains("GET /apps/1/dev/1.1.0/delta-app.zip"));
        assertTrue(Files.readString(home.toPath()).contains("What's new in 1.1.0"));
        assertTrue(shadowOf(Host.webView(host.current())).getReloadInvocations() > reloads);

        // Checking again against the now-installed 1.1.0 gets a 304 and ends quietly.
        ShadowDialog.reset();
        int asked = server.get().requests().size();
        PageCalls.callWithId(host, "app", "raiseNativeEvent", "[\"app.update.check\",{}]");
        // First waits for the new request, then runs on for another 1000 so that a late dialog or
        // a second request would show up.
        host.runUntil(() -> server.get().requests().size() > asked, 10000);
        host.runUntil(() -> false, 1000);
        assertEquals(MANIFEST, server.get().requests().get(asked));
        assertEquals("", Host.dialogText());
        // Exactly one request followed, the manifest itself, so nothing more was fetched after the
        // 304.
        assertEquals(asked + 1, server.get().requests().size());
    }

    /** Clicks the visible button of the update dialog. */
    private static void confirm() {
        Dialog shown = ShadowDialog.getLatestDialog();
        assertFalse(shown == null);
        click(shown.getWindow().getDecorView());
    }

    /**
     * Depth-first search for a visible Button; a hidden group is skipped together with its
     * children. It returns what performClick returns, so a click that reports no listener lets the
     * search go on to the next child. It returns false when no button is found.
     */
    private static boolean click(View view) {
        if (view instanceof Button && view.getVisibility() == View.VISIBLE) {
            return view.performClick();
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
