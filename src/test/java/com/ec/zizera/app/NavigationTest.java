/*
 * Runs navigation raised from the page's script. A launch opens a new activity for another page,
 * with its params as a query string. Close and history.back return to the same home activity, and
 * a refresh reloads the home WebView exactly once. It then checks the offline toast from the
 * network manager, and that a landscape turn keeps the activity and calls back the orientation
 * listener. Each step waits with runUntil or step before asserting.
 */
package com.ec.zizera.app;

import android.app.Activity;

import com.ec.zizera.Host;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.net.NetworkManager;


import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** app.page.launch|close|refresh raised by the page, history.back, and the offline and orientation events. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * URL of the WebView in whichever activity is in front now, so it follows launches and closes.
     */
    private static String url(Host host) {
        return Host.webView(host.current()).getUrl();
    }

    @Test
    public void pageLaunchCloseRefreshAndBack() {
        Host host = new Host();
        Activity home = host.launch();

        // The params object becomes the ?from=home query string on the launched page's URL.
        PageCalls.callWithId(host, "app", "raiseNativeEvent", "[\"app.page.launch\",{\"page\":\"about\",\"params\":{\"from\":\"home\"}}]");
        host.runUntil(() -> host.current() != home, 10000);
        assertNotSame(home, host.current());
        assertTrue(url(host), url(host).contains("/pages/about/en_GB_index.html?from=home"));

        PageCalls.callWithId(host, "app", "raiseNativeEvent", "[\"app.page.close\",{\"page\":\"about\"}]");
        host.runUntil(() -> host.current() == home, 10000);
        assertSame(home, host.current());
        // The closed page's view is gone; later loads go to the home page's own view.
        assertSame(Host.webView(home).getParent(), com.ec.zizera.ui.ZizeraLifecycleDelegate.mZPageView);

        // A launch can name its target by state instead of page; both forms open the about page.
        PageCalls.callWithId(host, "app", "raiseNativeEvent", "[\"app.page.launch\",{\"state\":\"about\"}]");
        host.runUntil(() -> host.current() != home, 10000);
        assertTrue(url(host), url(host).contains("/pages/about/en_GB_index.html"));
        PageCalls.call(host, "history", "back", "[]");
        host.runUntil(() -> host.current() == home, 10000);
        assertSame(home, host.current());

        // The reload count is read before and after, so reloads made during launch do not affect
        // the check.
        int before = org.robolectric.Shadows.shadowOf(Host.webView(home)).getReloadInvocations();
        PageCalls.callWithId(host, "app", "raiseNativeEvent", "[\"app.page.refresh\",{\"page\":\"home\"}]");
        host.step();
        assertEquals(before + 1, org.robolectric.Shadows.shadowOf(Host.webView(home)).getReloadInvocations());

        // The network manager reporting the device offline shows the offline toast on the page.
        Settings.showNetworkToast = true;
        // The setting above turns the toast on, so this offline status event is expected to show
        // it.
        NetworkManager.notifyStatusEvent(false);
        host.step();
        assertEquals("You are offline.", ShadowToast.getTextOfLatestToast());

        // Turning the device keeps the page, which hears the new orientation.
        String turned = PageCalls.callWithId(host, "app", "addNativeEventListener", "[\"app.orientation.change\"]");
        // turned holds the listener id from callWithId; it must head the callback script, followed
        // by the landscape mode JSON.
        host.turnToLandscape();
        assertSame(home, host.current());
        assertTrue(PageCalls.lastScript(host), PageCalls.lastScript(host).startsWith("zizera.services.callback.invoke('" + turned + "','{\"mode\":\"landscape\""));
    }
}
