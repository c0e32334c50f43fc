/*
 * Exercises the notifications service against the server's subscription map, which goes from topic
 * to token to subscription id. Launch registers the token on the locale topic. Topics are then
 * subscribed, listed with their server ids, and unsubscribed one at a time and all at once. Last,
 * a stored entry with an empty topic name must still get an answer from unSubscribeAll.
 */
package com.ec.zizera.app;

import com.ec.zizera.Host;
import com.ec.zizera.UserPreferences;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The page's "notifications" service, with the token from the push provider, at the content server. */
@RunWith(RobolectricTestRunner.class)
public class PushTopicsTest {

    @Rule
    public final Host.Server server = new Host.Server();

    /**
     * Topic names known to the server, in the key order of its map, as a bracketed list for
     * comparison.
     */
    private String topics() {
        return server.get().subscriptions().keySet().toString();
    }

    @Test
    public void subscribeListUnsubscribeAndUnsubscribeAll() {
        Host host = new Host();
        host.launch();
        // The start registers the provider's token and subscribes it to the locale's topic.
        String token = FirebaseInstanceId.getInstance().getToken();
        host.runUntil(() -> topics().equals("[en_GB]"), 10000);
        assertEquals("[en_GB]", topics());

        assertTrue(host.invoke("notifications", "subscribe", "[\"news\"]").contains("'true'"));
        assertTrue(host.invoke("notifications", "subscribe", "[\"offers\"]").contains("'true'"));
        assertEquals("[en_GB, news, offers]", topics());
        Map<String, Map<String, String>> subs = server.get().subscriptions();
        // Subscription ids are looked up by topic and then by token, and must appear unchanged in
        // the app's list.
        String newsId = subs.get("news").get(token);
        String offersId = subs.get("offers").get(token);
        String list = host.invoke("notifications", "getSubscribedTopics", "[]");
        assertTrue(list, list.contains("{\"topic\":\"news\",\"subscription_id\":\"" + newsId + "\"")
                && list.contains("{\"topic\":\"offers\",\"subscription_id\":\"" + offersId + "\""));

        assertTrue(host.invoke("notifications", "unSubscribe", "[\"news\"]").contains("'true'"));
        assertEquals("[en_GB, offers]", topics());
        // Subscribing news again means unSubscribeAll has three topics to drop: en_GB, offers and
        // news.
        assertTrue(host.invoke("notifications", "subscribe", "[\"news\"]").contains("'true'"));

        assertTrue(host.invoke("notifications", "unSubscribeAll", "[]").contains("'true'"));
        assertEquals("[]", topics());
        assertTrue(host.invoke("notifications", "getSubscribedTopics", "[]").contains("'[]'"));

        // A stored entry with no topic name, last in the list, still gets unSubscribeAll an answer.
        UserPreferences.set("subscribedtopics", "[{\"topic\":\"\"}]");
        assertTrue(host.invoke("notifications", "unSubscribeAll", "[]").contains("'true'"));
    }
}
