/*
 * Embeds a ZizeraPublicationView in the launched activity and loads pub1, logging each callback
 * into a list in order. The view fetches the publication from the content server and opens the
 * viewer URL. The test then acts as the viewer script by calling nativeInvoke on the registered
 * JavaScript interface. The ready event must bring onLoaded, and a page-change event must reach
 * the listener registered there. Last, a child added with a gravity is checked against the view's
 * edges after layout.
 */
package com.ec.zizera.app;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;

import com.ec.zizera.Host;
import com.ec.zizera.ui.ZizeraLayout;
import com.ec.zizera.ui.ZizeraPageView;
import com.ec.zizera.ui.ZizeraPublicationView;
import com.ec.zizera.ui.services.Publication;
import com.ec.zizera.ui.services.ZizeraPageChangeListener;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK's publication view, embedded in the activity in front, loads a publication from the content server. */
@RunWith(RobolectricTestRunner.class)
public class PublicationViewTest {

    @Rule
    public final Host.Server server = new Host.Server();

    @Test
    public void loadFetchesThePublicationAndOpensTheViewer() throws Exception {
        Host host = new Host();
        Activity activity = host.launch();
        ZizeraPublicationView view = new ZizeraPublicationView(activity);
        activity.setContentView(view);
        // Callback log, compared as one string so that both the order and the count are checked.
        List<String> calls = new ArrayList<>();
        view.load("pub1", new ZizeraPageView.LoadCallback() {
            @Override
            public void onStart() {
                calls.add("start");
            }

            @Override
            public void onError(int code, String message) {
                calls.add("error " + code + " " + message);
            }

            @Override
            public void onLoaded(Publication publication) {
                calls.add("loaded");
                // An app that follows page changes only, with no annotation handler.
                publication.registerPageChangeListener(new ZizeraPageChangeListener() {
                    @Override
                    public void onPageChanged(JSONObject pageInfo) {
                        calls.add("page " + publication.getActivePage().getCurrentPage());
                    }
                });
            }
        });
        // The wait is on the URL and not only the view, so the server fetch and viewer load have
        // happened before the requests are inspected.
        host.runUntil(() -> view.getZizeraWebView() != null && view.getZizeraWebView().getUrl() != null, 10000);

        assertTrue(server.get().requests().stream().anyMatch(r -> r.contains("/labels/publications/") && r.contains("pub1")));
        String url = view.getZizeraWebView().getUrl();
        // The viewer URL carries the publication id as a query parameter and ends with the viewer
        // fragment.
        assertTrue(url, url.contains("app-viewer") && url.contains("publicationId=pub1") && url.endsWith("#viewer"));
        // Only onStart has run so far; onLoaded waits for the viewer's ready event.
        assertEquals("[start]", calls.toString());

        // The viewer page raises its ready event, as its script would; the view answers onLoaded.
        Object bridge = shadowOf((WebView) view.getZizeraWebView().getView()).getJavascriptInterface("zizeraJSInterface");
        // The interface is looked up by its registered name and called by reflection, with the
        // four-string nativeInvoke signature.
        bridge.getClass().getMethod("nativeInvoke", String.class, String.class, String.class, String.class)
                .invoke(bridge, "app", "raiseNativeEvent", "[\"app.publication.viewerReady\",{}]", "cb1");
        host.runUntil(() -> calls.size() > 1, 5000);
        assertEquals("[start, loaded]", calls.toString());

        // The viewer turns to page p2; the app's page-change listener hears it.
        bridge.getClass().getMethod("nativeInvoke", String.class, String.class, String.class, String.class)
                .invoke(bridge, "app", "raiseNativeEvent", "[\"app.publication.page.changed\",{\"product\":[],\"to_page_id\":\"p2\"}]", "cb2");
        // The listener reads getActivePage().getCurrentPage(), so p2 shows that the event's
        // to_page_id reached the active page.
        host.runUntil(() -> calls.size() > 2, 5000);
        assertEquals("[start, loaded, page p2]", calls.toString());

        // A child the app adds with a gravity sits at its measured size where the gravity puts it.
        View badge = new View(activity);
        ZizeraLayout.LayoutParams params = new ZizeraLayout.LayoutParams(40, 40);
        params.gravity = Gravity.BOTTOM | Gravity.END;
        view.addView(badge, params);
        // A layout pass must run before the child's width and edges are set.
        host.step();
        assertEquals(40, badge.getWidth());
        // BOTTOM|END puts the right and bottom edges of the 40 by 40 child at the view's width and
        // height.
        assertEquals(view.getWidth(), badge.getRight());
        assertEquals(view.getHeight(), badge.getBottom());
    }
}
