package com.ec.zizera.app;

import com.ec.zizera.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import stubs.server.ContentServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 13: the page's "search" service, offline over the index the index jobs built, and online. */
@RunWith(RobolectricTestRunner.class)
public class SearchServiceTest {

    private ContentServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void offlineOverIndexAndOnlineThroughServer() throws IOException {
        server = Host.startServer();
        Host host = new Host();
        host.launch();
        host.invoke("resources", "downloadResourceSet", ResourceServiceTest.SET);

        String[] offline = new String[1];
        host.runUntil(() -> (offline[0] = host.invoke("search", "query", "[{\"q\":\"offline\",\"scope\":\"set1\"}]")).contains("p2"), 15000);
        assertTrue(offline[0], offline[0].contains("p1") && offline[0].contains("p2"));
        String one = host.invoke("search", "query", "[{\"q\":\"welcome\",\"scope\":\"set1\"}]");
        assertTrue(one.contains("p1") && !one.contains("p2"));

        String online = host.invoke("search", "query", "[{\"q\":\"index\",\"mode\":\"online\",\"model_name\":\"contentsearch\",\"scope\":\"pub1\"}]");
        assertTrue(online, online.contains("Offline search uses a local index") && online.contains("p2"));
        assertFalse(online.contains("Welcome"));
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET /v1/services/search/contentsearch?q=index")));
    }
}
