/*
 * Downloads a resource set and waits until the offline index answers. It then checks offline hits,
 * an online query through the rule's server, how an ampersand is encoded in q, and the error for a
 * selector without q.
 */
package com.ec.zizera.app;

import com.ec.zizera.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;


import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The page's "search" service, offline over the index the index jobs built, and online. */
@RunWith(RobolectricTestRunner.class)
public class SearchServiceTest {

    @Rule
    public final Host.Server server = new Host.Server();

    @Test
    public void offlineOverIndexAndOnlineThroughServer() throws IOException {
        Host host = new Host();
        host.launch();
        host.invoke("resources", "downloadResourceSet", ResourceServiceTest.SET);

        String[] offline = new String[1];
        // The query is repeated until p2 appears, since indexing runs after the download; the
        // one-element array keeps the last answer for the assertion below.
        host.runUntil(() -> (offline[0] = host.invoke("search", "query", "[{\"q\":\"offline\",\"scope\":\"set1\"}]")).contains("p2"), 15000);
        assertTrue(offline[0], offline[0].contains("p1") && offline[0].contains("p2"));
        String one = host.invoke("search", "query", "[{\"q\":\"welcome\",\"scope\":\"set1\"}]");
        assertTrue(one.contains("p1") && !one.contains("p2"));

        // With mode online and a model_name, the query goes to the rule's server instead of the
        // local index.
        String online = host.invoke("search", "query", "[{\"q\":\"index\",\"mode\":\"online\",\"model_name\":\"contentsearch\",\"scope\":\"pub1\"}]");
        assertTrue(online, online.contains("Offline search uses a local index") && online.contains("p2"));
        assertFalse(online.contains("Welcome"));
        // A phrase with an ampersand reaches the server whole, as the q value.
        host.invoke("search", "query", "[{\"q\":\"fish & chips\",\"mode\":\"online\",\"model_name\":\"contentsearch\"}]");
        // The request line shows the space as %20 and the ampersand as %26, so the whole phrase
        // stays in q.
        assertTrue(server.get().requests().contains("GET /v1/services/search/contentsearch?q=fish%20%26%20chips"));
        // A selector without "q" is answered with an error.
        assertTrue(host.invoke("search", "query", "[{\"mode\":\"online\",\"model_name\":\"contentsearch\"}]").contains("Query is missed"));
        // The earlier online query for "index" must also appear in the server's request log.
        assertTrue(server.get().requests().stream().anyMatch(r -> r.startsWith("GET /v1/services/search/contentsearch?q=index")));
    }
}
