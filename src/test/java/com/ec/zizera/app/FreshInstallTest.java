/*
 * Launches the app from a clean state through Host and checks the first activity left in front.
 * That activity must be a PageActivity showing the bundled home page from local storage. The home
 * page file and the app manifest must also have been written to disk.
 */
package com.ec.zizera.app;

import android.app.Activity;

import com.ec.zizera.Host;
import com.ec.zizera.internal.io.FileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A fresh install goes from the launcher through Bootstrap to the entry page. */
@RunWith(RobolectricTestRunner.class)
public class FreshInstallTest {

    @Test
    public void freshInstallInstallsBundledPackageAndShowsEntryPage() {
        Host host = new Host();
        Activity shown = host.launch();
        assertEquals(PageActivity.class, shown.getClass());
        String url = Host.webView(shown).getUrl();
        // The URL is the failure message, so a wrong load shows what was opened; the page must be
        // a local file for the en_GB locale.
        assertTrue(url, url.startsWith("file://") && url.endsWith("/pages/home/en_GB_index.html"));
        assertTrue(new File(FileManager.getPageResourcePath("home"), "en_GB_index.html").isFile());
        assertTrue(new File(FileManager.getAppManifestFilePath()).isFile());
    }
}
