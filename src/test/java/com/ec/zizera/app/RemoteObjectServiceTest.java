/*
 * Runs the objects service with an empty options object rather than the local store. It covers
 * find filtered by category, get, create, save and remove, and a get of a removed id. It also
 * lists publications through ZizeraApp.Publications. It then takes the device offline and checks
 * that the same find is answered from cache with no new server request.
 */
package com.ec.zizera.app;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ec.zizera.Host;
import com.ec.zizera.ZizeraApp;
import com.ec.zizera.ui.services.DefaultServiceCallback;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page's "objects" service against the content server, its file cache, and the publications list. */
@RunWith(RobolectricTestRunner.class)
public class RemoteObjectServiceTest {

    @Rule
    public final Host.Server server = new Host.Server();

    @Test
    public void remoteFindGetCreateSaveRemoveAndOfflineCache() throws IOException {
        Host host = new Host();
        host.launch();

        String shoes = host.invoke("objects", "find", "[\"products\",{\"where\":{\"category\":\"shoes\"}},{}]");
        assertTrue(shoes.contains("prod1") && shoes.contains("prod2") && !shoes.contains("prod3"));
        assertTrue(host.invoke("objects", "get", "[\"products\",\"prod3\",{}]").contains("City Bag"));

        // A create followed by a save with the same id must update the entry, as the get of Storm
        // Coat then shows.
        assertTrue(host.invoke("objects", "create", "[\"products\",{\"id\":\"prod4\",\"name\":\"Rain Coat\",\"category\":\"coats\"},{}]").contains("'true'"));
        assertTrue(host.invoke("objects", "save", "[\"products\",{\"id\":\"prod4\",\"name\":\"Storm Coat\",\"category\":\"coats\"},{}]").contains("'true'"));
        assertTrue(host.invoke("objects", "get", "[\"products\",\"prod4\",{}]").contains("Storm Coat"));
        assertTrue(host.invoke("objects", "remove", "[\"products\",{\"id\":\"prod4\"},{}]").contains("'true'"));
        // An unknown id gives the server's not-found as the service's error answer.
        String gone = host.invoke("objects", "get", "[\"products\",\"prod4\",{}]");
        assertTrue(gone.contains("'true'") && gone.contains("\"errorCode\":404"));

        // One-slot array, so the anonymous callback can hand its result to the waiting test.
        String[] listed = new String[1];
        ZizeraApp.Publications.getPublicationsList(new DefaultServiceCallback() {
            @Override
            public void setData(Object data) {
                listed[0] = String.valueOf(data);
            }
        });
        host.runUntil(() -> listed[0] != null, 10000);
        assertTrue(listed[0].contains("pub1") && !listed[0].contains("pub2"));

        // Offline, the cached answer of the same query is served without asking the server.
        int asked = server.get().requests().size();
        ConnectivityManager cm = (ConnectivityManager) host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network followed by the connectivity broadcast reports the device offline;
        // step lets the receiver run.
        shadowOf(cm).setActiveNetworkInfo(null);
        host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.step();
        String cached = host.invoke("objects", "find", "[\"products\",{\"where\":{\"category\":\"shoes\"}},{}]");
        assertTrue(cached.contains("prod1") && cached.contains("prod2"));
        assertEquals(asked, server.get().requests().size());
        // The cached answer must still respect the category filter rather than return every
        // product.
        assertFalse(cached.contains("prod3"));
    }
}
