/*
 * Seeds a version file, launches the app and follows the data update manager through a check. It
 * expects a versions request, the marked stale models, the rewritten version file, a model
 * download and an app.data.update event, and then a return to ready. A second check without the
 * version file covers the baseline path. The listener is registered before launch, so an event
 * raised during launch is not missed.
 */
package com.ec.zizera.app;

import com.ec.zizera.Host;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.event.ApplicationEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.event.listener.BackgroundEventListener;
import com.ec.zizera.internal.io.FileManager;
import com.ec.zizera.internal.version.DataUpdateManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;


import static org.junit.Assert.assertTrue;

/** Once the app is ready, the data update manager compares model versions with the content server and refreshes the stale models. */
@RunWith(RobolectricTestRunner.class)
public class DataUpdateTest {

    @Rule
    public final Host.Server server = new Host.Server();

    @Test
    public void readyAppFetchesVersionsMarksAndDownloadsStaleModels() throws IOException {
        // The listener writes to this list while the wait conditions read it. A
        // CopyOnWriteArrayList lets those reads iterate while adds happen.
        List<Object> updates = new CopyOnWriteArrayList<>();
        AppEventDispatcher.listen(new BackgroundEventListener<ApplicationEvent>(ApplicationEvent.class) {
            @Override
            public void process(ApplicationEvent event) {
                if (event.getEventName().equals("app.data.update")) {
                    updates.add(event.getData());
                }
            }
        });
        // version.json as an earlier run left it.
        File versions = new File(Settings.getAppDataFilePath());
        // The parent directory may not exist on a fresh run, so it is created before writing.
        versions.getParentFile().mkdirs();
        // The seeded file holds only categories at 1.0.0. The server's newer categories entry
        // marks that model stale, and region_settings appears as a model the file lacked.
        Files.write(versions.toPath(), "[{\"id\":\"categories\",\"model\":\"categories\",\"version\":\"1.0.0\"}]".getBytes(StandardCharsets.UTF_8));

        Host host = new Host();
        host.launch();
        // Two items are expected at least, one for categories and one for region_settings.
        host.runUntil(() -> DataUpdateManager.getInstance().getDataItems().size() >= 2, 10000);

        assertTrue(server.get().requests().stream().anyMatch(r -> r.startsWith("GET /v1/api/versions?where=model+in+")));
        boolean categories = false;
        boolean regionSettings = false;
        // The keys are ModelUpdate items; the flags record whether each model name appears at all.
        for (DataUpdateManager.ModelUpdate item : DataUpdateManager.getInstance().getDataItems().keySet()) {
            categories |= item.getModel().equals("categories");
            regionSettings |= item.getModel().equals("region_settings");
        }
        assertTrue(categories && regionSettings);
        // The version file is rewritten with the server's versions, which puts categories at
        // 1.0.2.
        host.runUntil(() -> read(versions).contains("1.0.2"), 5000);
        String saved = read(versions);
        assertTrue(saved.contains("\"version\":\"1.0.2\"") && saved.contains("region_settings"));

        // Each marked model is fetched at its new version; the last one in puts the manager back to ready.
        DataUpdateManager manager = DataUpdateManager.getInstance();
        host.runUntil(() -> !updates.isEmpty() && manager.getState() == DataUpdateManager.UPDATE_STATE.READY_TO_RUN, 10000);
        // The model is requested at its new version through the dv parameter, and its saved config
        // then holds the fetched data.
        assertTrue(server.get().requests().contains("GET /v1/api/categories?dv=1.0.2"));
        assertTrue(read(new File(FileManager.getModelConfigPath("categories"))).contains("Dialogue"));
        assertTrue(updates.toString().contains("Dialogue") && manager.getState() == DataUpdateManager.UPDATE_STATE.READY_TO_RUN);

        // Without a version file the next check only saves the server's versions as a baseline, and is ready again.
        assertTrue(versions.delete());
        // Starts the check directly instead of waiting for the app to start one.
        manager.checkDataUpdates(DataUpdateManager.DATAVERSION_MODEL);
        host.runUntil(() -> versions.exists() && manager.getState() == DataUpdateManager.UPDATE_STATE.READY_TO_RUN, 10000);
        assertTrue(read(versions).contains("region_settings") && manager.getState() == DataUpdateManager.UPDATE_STATE.READY_TO_RUN);
    }

    /**
     * Returns "" when the file is missing or unreadable, so wait conditions can poll for files
     * that do not exist yet without throwing.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
