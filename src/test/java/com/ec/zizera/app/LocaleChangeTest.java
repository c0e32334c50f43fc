package com.ec.zizera.app;

import com.ec.zizera.Host;
import com.ec.zizera.internal.configuration.Settings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The page changes the locale; translations, preferences and the push topic follow. */
@RunWith(RobolectricTestRunner.class)
public class LocaleChangeTest {

    @Rule
    public final Host.Server server = new Host.Server();

    @Test
    public void localeChangeSwitchesTranslationsAndMovesTheTopic() throws Exception {
        Host host = new Host();
        host.launch();
        // At start the app subscribes its locale's topic (recorded at the stand-in and in the app).
        host.runUntil(() -> host.invoke("notifications", "getSubscribedTopics", "[]").contains("en_GB"), 10000);
        assertEquals("[en_GB]", server.get().subscriptions().keySet().toString());

        String set = host.invoke("app", "setUserPreference", "[{\"app.localeId\":\"de_DE\",\"app.regionId\":\"DE\"}]");
        assertTrue(set, set.contains("'true','false'"));
        assertTrue(host.invoke("app", "getTranslation", "[\"home.TITLE\"]").contains("{\"TITLE\":\"Startseite\"}"));
        String prefs = host.invoke("app", "getUserPreferences", "[[\"app.localeId\",\"app.regionId\"]]");
        assertTrue(prefs, prefs.contains("\"app.localeId\":\"de_DE\"") && prefs.contains("\"app.regionId\":\"DE\""));

        // EASApplication drops every topic, then subscribes the new locale's.
        host.runUntil(() -> server.get().subscriptions().containsKey("de_DE"), 10000);
        assertEquals("[de_DE]", server.get().subscriptions().keySet().toString());

        // The page register script carries the new region.
        String script = new String(Files.readAllBytes(Paths.get(Settings.getAppGeneratedJSPath())), "UTF-8");
        assertTrue(script, script.contains("zizera.page.register({") && script.contains("region:{id:'DE'}"));

        // A locale without its region is the code's own error answer, and nothing changes.
        String noRegion = host.invoke("app", "setUserPreference", "[{\"app.localeId\":\"en_GB\"}]");
        assertTrue(noRegion, noRegion.contains("{\"errorCode\":"));
        assertTrue(host.invoke("app", "getTranslation", "[\"home.TITLE\"]").contains("Startseite"));
    }
}
