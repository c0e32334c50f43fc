/*
 * Tests the resources service. One asset is fetched, read, removed, downloaded again and removed.
 * Two resource sets are then downloaded while a page listener collects their status event scripts.
 * The page set must end with two completed items and one request for each page, and the image set
 * must report status 100. Last, with the network off, the asset content read earlier must be
 * served from the device.
 */
package com.ec.zizera.app;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ec.zizera.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;


import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page's "resources" service: one asset, and a resource set with its status events. */
@RunWith(RobolectricTestRunner.class)
public class ResourceServiceTest {

    /**
     * Two items, each a page folder holding one content file; both files are fetched relative to
     * baseUri.
     */
    static final String SET = "[{\"id\":\"set1\",\"baseUri\":\"http://127.0.0.1:18080/publications/pub1/\",\"publicationId\":\"pub1\",\"items\":["
            + "{\"id\":\"p1\",\"targetRelativePath\":\"pub1/p1\",\"items\":[\"p1/content.json\"]},"
            + "{\"id\":\"p2\",\"targetRelativePath\":\"pub1/p2\",\"items\":[\"p2/content.json\"]}]}]";
    /**
     * One set whose items are plain paths, with no nested page entries.
     */
    static final String IMAGES = "[{\"id\":\"img1\",\"baseUri\":\"http://127.0.0.1:18080/publications/pub1/\",\"publicationId\":\"pub1\","
            + "\"items\":[\"p1/content.json\",\"p2/content.json\"]}]";

    @Rule
    public final Host.Server server = new Host.Server();

    /** The scripts the page's listener receives, in order, until the latest one meets the condition. */
    private static List<String> heard(Host host, String listener, java.util.function.Predicate<String> last) {
        List<String> scripts = new ArrayList<>();
        // Only the latest evaluated script is visible, so it is polled. Each distinct script that
        // names the listener id in quotes is kept in the order seen, and a repeat is not added
        // twice.
        host.runUntil(() -> {
            String script = PageCalls.lastScript(host);
            if (script != null && script.contains("'" + listener + "'") && !scripts.contains(script)) {
                scripts.add(script);
            }
            // Stops once the newest kept script passes the test; 15000 is the wait limit given to
            // runUntil.
            return !scripts.isEmpty() && last.test(scripts.get(scripts.size() - 1));
        }, 15000);
        return scripts;
    }

    @Test
    public void assetGetContentRemoveAndResourceSetsEvents() throws IOException {
        Host host = new Host();
        host.launch();

        String local = host.invoke("resources", "get", "[\"assets/docs/readme.txt\",{}]");
        assertTrue(local.contains("/repository/assets/") && local.contains(".txt"));
        assertTrue(host.invoke("resources", "getContent", "[\"assets/docs/readme.txt\",{}]").contains("Sample asset served by the stand-in"));
        // remove deletes the file that get, and then download, stored.
        File fetched = new File(local.replaceAll("(?s).*?(/[^\"']*/repository/assets/[^\"'\\\\]*).*", "$1"));
        // The path was cut from get's answer by a regex that stops at a quote or backslash. The
        // file must exist before remove and be gone after it.
        assertTrue(fetched.isFile() && host.invoke("resources", "remove", "[\"assets/docs/readme.txt\"]").contains("'true'") && !fetched.exists());
        // The download answer must name the same file that get produced.
        assertTrue(host.invoke("resources", "download", "[\"assets/docs/readme.txt\",{}]").contains(fetched.getName()));
        assertTrue(fetched.isFile() && host.invoke("resources", "remove", "[\"assets/docs/readme.txt\"]").contains("'true'") && !fetched.exists());

        // The page listens for the set's status events, then asks for two publication pages.
        String listener = PageCalls.callWithId(host, "app", "addNativeEventListener", "[\"app.download.status.set1\"]");
        assertTrue(host.invoke("resources", "downloadResourceSet", SET).contains("'true'"));
        // The predicate accepts escaped or plain quotes, because the JSON may be embedded as a
        // string inside the callback script.
        List<String> events = heard(host, listener, script -> script.contains("\\\"completedItems\\\":2") || script.contains("\"completedItems\":2"));
        assertTrue(events.toString(), events.get(events.size() - 1).contains("completedItems") && events.get(events.size() - 1).contains(":2"));
        // Both page files must have been requested under the set's base path.
        assertTrue(server.get().requests().containsAll(List.of("GET /publications/pub1/p1/content.json", "GET /publications/pub1/p2/content.json")));

        // A set of plain files (images) reports its progress up to 100.
        String images = PageCalls.callWithId(host, "app", "addNativeEventListener", "[\"app.download.status.img1\"]");
        // The answer must name an assets/img1 path; the four backslashes match a slash escaped in
        // the answer's embedded JSON.
        assertTrue(host.invoke("resources", "downloadResourceSet", IMAGES).contains("assets\\\\/img1"));
        // \W+ allows quotes, escapes and a colon between status and 100.
        List<String> progress = heard(host, images, script -> script.matches("(?s).*status\\W+100.*"));
        assertTrue(progress.toString(), !progress.isEmpty() && progress.get(progress.size() - 1).matches("(?s).*status\\W+100.*"));

        // Offline, the content streamed earlier is read from the device.
        host.invoke("resources", "getContent", "[\"assets/docs/readme.txt\",{}]");
        // The online getContent just before is what the offline read below must find again.
        ConnectivityManager cm = (ConnectivityManager) host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.step();
        assertTrue(host.invoke("resources", "getContent", "[\"assets/docs/readme.txt\",{}]").contains("Sample asset served by the stand-in"));
    }
}
