package com.ec.zizera.app;

import com.ec.zizera.Host;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.version.DataUpdateManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;


import static org.junit.Assert.assertTrue;

/** Job 22: once the app is ready, the data update manager compares model versions with the content server. */
@RunWith(RobolectricTestRunner.class)
public class DataUpdateTest {

    @Rule
    public final Host.Server server = new Host.Server();

    @Test
    public void readyAppFetchesVersionsAndMarksStaleModels() throws IOException {
        // version.json as an earlier run left it.
        File versions = new File(Settings.getAppDataFilePath());
        versions.getParentFile().mkdirs();
        Files.write(versions.toPath(), "[{\"id\":\"categories\",\"model\":\"categories\",\"version\":\"1.0.0\"}]".getBytes(StandardCharsets.UTF_8));

        Host host = new Host();
        host.launch();
        host.runUntil(() -> DataUpdateManager.getInstance().getDataItems().size() >= 2, 10000);

        assertTrue(server.get().requests().stream().anyMatch(r -> r.startsWith("GET /v1/api/versions?where=model+in+")));
        boolean categories = false;
        boolean regionSettings = false;
        for (DataUpdateManager.ModelUpdate item : DataUpdateManager.getInstance().getDataItems().keySet()) {
            categories |= item.getModel().equals("categories");
            regionSettings |= item.getModel().equals("region_settings");
        }
        assertTrue(categories && regionSettings);
        host.runUntil(() -> read(versions).contains("1.0.2"), 5000);
        String saved = read(versions);
        assertTrue(saved.contains("\"version\":\"1.0.2\"") && saved.contains("region_settings"));
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
