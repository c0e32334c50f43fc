package com.ec.zizera.app;

import com.ec.zizera.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;


import static org.junit.Assert.assertTrue;

/** Job 12: the page's "resources" service: one asset, and a resource set with its status events. */
@RunWith(RobolectricTestRunner.class)
public class ResourceServiceTest {

    static final String SET = "[{\"id\":\"set1\",\"baseUri\":\"http://127.0.0.1:18080/publications/pub1/\",\"publicationId\":\"pub1\",\"items\":["
            + "{\"id\":\"p1\",\"targetRelativePath\":\"pub1/p1\",\"items\":[\"p1/content.json\"]},"
            + "{\"id\":\"p2\",\"targetRelativePath\":\"pub1/p2\",\"items\":[\"p2/content.json\"]}]}]";

    @Rule
    public final Host.Server server = new Host.Server();

    @Test
    public void assetGetContentRemoveAndResourceSetEvents() throws IOException {
        Host host = new Host();
        host.launch();

        String local = host.invoke("resources", "get", "[\"assets/docs/readme.txt\",{}]");
        assertTrue(local.contains("/repository/assets/") && local.contains(".txt"));
        assertTrue(host.invoke("resources", "getContent", "[\"assets/docs/readme.txt\",{}]").contains("Sample asset served by the stand-in"));
        assertTrue(host.invoke("resources", "download", "[\"assets/docs/readme.txt\",{}]").contains(".txt"));
        assertTrue(host.invoke("resources", "remove", "[\"assets/docs/readme.txt\"]").contains("'true'"));

        // The page listens for the set's status events, then asks for two publication pages.
        String listener = PageCalls.callWithId(host, "app", "addNativeEventListener", "[\"app.download.status.set1\"]");
        assertTrue(host.invoke("resources", "downloadResourceSet", SET).contains("'true'"));
        List<String> events = new ArrayList<>();
        host.runUntil(() -> {
            String script = PageCalls.lastScript(host);
            if (script != null && script.contains("'" + listener + "'") && !events.contains(script)) {
                events.add(script);
            }
            return script != null && script.contains("\\\"completedItems\\\":2") || script != null && script.contains("\"completedItems\":2");
        }, 15000);
        assertTrue(events.toString(), events.get(events.size() - 1).contains("completedItems") && events.get(events.size() - 1).contains(":2"));
        assertTrue(server.get().requests().containsAll(List.of("GET /publications/pub1/p1/content.json", "GET /publications/pub1/p2/content.json")));
    }
}
