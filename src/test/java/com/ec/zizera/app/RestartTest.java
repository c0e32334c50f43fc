/*
 * Launches the app so its package is installed, overwrites one installed page, then closes every
 * activity and launches twice more. The edit must survive a plain restart and be gone once the
 * package's versionName is changed to "2.0", which the app reads as an upgrade.
 */
package com.ec.zizera.app;

import android.content.pm.PackageInfo;

import com.ec.zizera.Host;
import com.ec.zizera.internal.io.FileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** A second start reuses the installed package; an app-store upgrade installs it afresh. */
@RunWith(RobolectricTestRunner.class)
public class RestartTest {

    @Test
    public void secondStartReusesPackageAndUpgradeReinstalls() throws IOException {
        Host host = new Host();
        host.launch();
        // The installed English home page serves as a marker: its content shows whether a later
        // launch installed the package again.
        File page = new File(FileManager.getPageResourcePath("home"), "en_GB_index.html");
        try (FileWriter writer = new FileWriter(page)) {
            writer.write("edited after install");
        }

        host.closeAll();
        assertEquals(PageActivity.class, host.launch().getClass());
        assertEquals("edited after install", new String(Files.readAllBytes(page.toPath())));

        host.closeAll();
        // Robolectric's mutable package info lets the test change the version the app sees on its
        // next launch.
        PackageInfo info = shadowOf(host.app().getPackageManager()).getInternalMutablePackageInfo(host.app().getPackageName());
        info.versionName = "2.0";
        assertEquals(PageActivity.class, host.launch().getClass());
        assertFalse(new String(Files.readAllBytes(page.toPath())).contains("edited"));
    }
}
