/*
 * Follows notifications end to end. After launch the app reads a scheduled feed and sets one
 * RTC_WAKEUP alarm; firing it posts a notification whose content intent starts Splash with the
 * page parameters. A push message delivered through the instance-id class posts a second
 * notification, and each tap keeps its own parameters. A page then schedules and cancels its own
 * local notification, and a PublicationNotification must return its text.
 */
package com.ec.zizera.app;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.ec.zizera.Host;
import com.ec.zizera.notification.parsing.PublicationNotification;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scheduled notifications from the content and push messages are posted; a tap opens the app. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsShownTest {

    @Rule
    public final Host.Server server = new Host.Server();

    /**
     * Body text the notification shows, read from its extras; String.valueOf turns a missing text
     * into "null" instead of throwing.
     */
    private static String text(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void scheduledAndPushNotificationsArePostedAndOpenTheApp() throws Exception {
        Host host = new Host();
        host.launch();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) host.app().getSystemService(Context.ALARM_SERVICE));
        ShadowNotificationManager posted = shadowOf((android.app.NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE));

        // The GB/en_GB feed holds n1 for 2030-01-01T10:00:00Z; the de_DE one is not asked for.
        host.runUntil(() -> alarms.peekNextScheduledAlarm() != null, 10000);
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The trigger time must match the feed entry's schedule time to within one second.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - 1893492000000L) < 1000);
        // Nothing is posted until the alarm fires.
        assertEquals(0, posted.size());

        alarms.fireAlarm(alarm);
        host.step();
        assertEquals(1, posted.size());
        Notification scheduled = posted.getAllNotifications().get(0);
        assertEquals("New issue available", text(scheduled));

        // Drops earlier started activities, so getNextStartedActivity returns the one this tap
        // starts.
        shadowOf(host.app()).clearNextStartedActivities();
        scheduled.contentIntent.send();
        Intent opened = shadowOf(host.app()).getNextStartedActivity();
        assertEquals(Splash.class.getName(), opened.getComponent().getClassName());
        assertEquals("{\"page\":\"home\"}", opened.getStringExtra("parameters"));

        FirebaseInstanceId.getInstance().deliver(Collections.singletonMap("message",
                "{\"id\":\"p1\",\"status\":\"published\",\"settings\":{\"message\":\"Sale starts today\"},\"action\":{\"state\":\"default\",\"params\":{\"page\":\"offers\"}}}"));
        host.step();
        assertEquals(2, posted.size());
        // Push notifications are posted under the hash code of their message id, so p1 is looked
        // up the same way.
        Notification push = posted.getNotification("p1".hashCode());
        assertEquals("Sale starts today", text(push));
        // Each notification keeps its own parameters after a later one is posted.
        scheduled.contentIntent.send();
        // The first intent is sent again after the push was posted: its parameters must not have
        // been replaced by the later notification's.
        assertEquals("{\"page\":\"home\"}", shadowOf(host.app()).getNextStartedActivity().getStringExtra("parameters"));
        push.contentIntent.send();
        assertEquals("{\"page\":\"offers\"}", shadowOf(host.app()).getNextStartedActivity().getStringExtra("parameters"));

        // A page schedules a local notification of its own, then cancels it.
        String task = new JSONObject().put("id", "n9").put("status", "published")
                .put("settings", new JSONObject().put("schedule_time", "2031-01-01T10:00:00Z").put("message", "Reminder")).toString();
        // addToNotify takes a JSON array of task strings; this task sets an alarm at its
        // schedule_time, checked to within a second.
        PageCalls.call(host, "app", "addToNotify", new JSONArray().put(task).toString());
        assertTrue(Math.abs(alarms.peekNextScheduledAlarm().getTriggerAtMs() - 1925028000000L) < 1000);
        // removeNotifications takes an array holding a JSON string of ids; after removing n9, no
        // alarm is pending at all.
        PageCalls.call(host, "app", "removeNotifications", new JSONArray().put("[{\"id\":\"n9\"}]").toString());
        assertEquals(null, alarms.peekNextScheduledAlarm());

        // A publication notice gives back the text it was built with.
        assertEquals("Issue 2 is out", new PublicationNotification(null, "{\"id\":\"n2\",\"notification_text\":\"Issue 2 is out\"}").getNotificationText());
    }
}
