/*
 * Launches the app and calls the page's "app" service through host.invoke, checking the script
 * each answer comes back in. It covers preferences, translations, device and build config, native
 * event listeners, locale, region and a state change. All steps share one launched host, so the
 * locale set late decides which page file changeState loads at the end.
 */
package com.ec.zizera.app;

import com.ec.zizera.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The page's "app" service. */
@RunWith(RobolectricTestRunner.class)
public class AppServiceTest {

    @Test
    public void preferencesTranslationsConfigEventsAndStates() throws Exception {
        Host host = new Host();
        host.launch();

        // Setting preferences answers with the quoted 'false'. The values are then read back by
        // listing their keys.
        assertTrue(host.invoke("app", "setUserPreference", "[{\"colour\":\"green\",\"size\":\"L\"}]").contains("'false'"));
        String prefs = host.invoke("app", "getUserPreferences", "[[\"colour\",\"size\"]]");
        assertTrue(prefs, prefs.contains("green") && prefs.contains("\"L\""));

        // A dotted key and a category-and-key pair give the same shape, {"TITLE":"Home"}.
        assertTrue(host.invoke("app", "getTranslation", "[\"home.TITLE\"]").contains("{\"TITLE\":\"Home\"}"));
        assertTrue(host.invoke("app", "getTranslation", "[\"home\",\"WELCOME\"]").contains("{\"WELCOME\":\"Welcome\"}"));
        String category = host.invoke("app", "getTranslation", "[\"button\"]");
        assertTrue(category, category.contains("\"button.UPDATE_BUTTON\":\"Update\""));
        // The list mixes a whole category and a dotted key. The category's entries come back under
        // dotted keys, and the dotted key comes back nested under its category.
        String list = host.invoke("app", "getTranslations", "[[\"app\",\"home.TITLE\"]]");
        assertTrue(list, list.contains("\"app.PROCESS_MESSAGE\":\"Preparing\"") && list.contains("\"home\":{\"TITLE\":\"Home\"}"));
        // An unknown key is the code's own error answer.
        assertTrue(host.invoke("app", "getTranslation", "[\"home.NOPE\"]").contains("{\"errorCode\":"));
        // A list that matches nothing is answered with an error too.
        assertTrue(host.invoke("app", "getTranslations", "[[\"nope\"]]").contains("{\"errorCode\":"));

        String device = host.invoke("app", "getDeviceConfig", "[]");
        assertTrue(device, device.contains("\"width\":") && device.contains("\"height\":"));
        String build = host.invoke("app", "getBuildConfig", "[]");
        assertTrue(build, build.contains("\"mode\":\"dev\"") && build.contains("\"appVersion\":\"1.0.0\""));

        // The listener's call id is the one that raiseNativeEvent answers through, so the expected
        // script quotes it.
        String id = PageCalls.callWithId(host, "app", "addNativeEventListener", "[\"basket.changed\"]");
        PageCalls.callWithId(host, "app", "raiseNativeEvent", "[\"basket.changed\",{\"items\":3}]");
        assertEquals("zizera.services.callback.invoke('" + id + "','{\"items\":3}','false');", PageCalls.lastScript(host));
        assertTrue(host.invoke("app", "removeNativeEventListener", "[\"basket.changed\"]").contains("'true'"));
        PageCalls.callWithId(host, "app", "raiseNativeEvent", "[\"basket.changed\",{\"items\":4}]");
        // Once the listener is removed, the raise reaches no callback, so the last script still
        // lacks the second payload.
        assertTrue(!PageCalls.lastScript(host).contains("items\":4"));

        assertTrue(host.invoke("app", "setLocale", "[\"GB\",\"en\"]").contains("'true'"));
        // Without the location permission the region is refused with the bundled translation.
        String region = host.invoke("app", "getDeviceRegion", "[]");
        assertTrue(region, region.contains("The app needs location access."));

        assertTrue(host.invoke("app", "changeState", "[\"about\"]").contains("'true'"));
        // The path is built from the state name and the locale set above: en and GB give
        // en_GB_index.html. The wait ends when the URL matches or the 10000 limit passes.
        host.runUntil(() -> Host.webView(host.current()).getUrl().endsWith("/pages/about/en_GB_index.html"), 10000);
        assertTrue(Host.webView(host.current()).getUrl().endsWith("/pages/about/en_GB_index.html"));
    }
}
