/*
 * Launches the app and waits for the first subscription. It then opens the demo screen through
 * changeState and drives its topic field and dialog, checking the topics the server rule holds.
 * Waiting for [en_GB] first means the later comparisons start from a known set.
 */
package com.ec.zizera.app;

import android.app.Dialog;
import android.widget.EditText;

import com.ec.zizera.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;



import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The demo screen's topic field and Subscribe/UnSubscribe dialog, at the content server. */
@RunWith(RobolectricTestRunner.class)
public class DemoScreenTest {

    @Rule
    public final Host.Server server = new Host.Server();

    /** Types the topic, taps the screen's button and then the dialog's button with that id. */
    private static void tap(Host host, String topic, int dialogButton) {
        DemoActivity demo = (DemoActivity) host.current();
        ((EditText) demo.findViewById(R.id.edt_notification_topic)).setText(topic);
        demo.findViewById(R.id.button_notification).performClick();
        // One step lets the click's dialog appear before it is looked up.
        host.step();
        // 0 is not a button id here; it means no dialog is expected for this input.
        if (dialogButton != 0) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(Host.dialogText(), Host.dialogText().contains("Push Notification Test"));
            dialog.findViewById(dialogButton).performClick();
        }
    }

    private String topics() {
        return server.get().subscriptions().keySet().toString();
    }

    @Test
    public void dialogSubscribesAndUnsubscribesTheTopic() {
        Host host = new Host();
        host.launch();
        host.runUntil(() -> topics().equals("[en_GB]"), 10000);
        host.invoke("app", "changeState", "[\"app-demo\"]");
        assertEquals(DemoActivity.class, host.runUntil(() -> host.current() instanceof DemoActivity, 10000).getClass());

        // The topic is padded with spaces yet recorded as "sport", so the screen trims it.
        tap(host, " sport ", R.id.action_confirm);
        host.runUntil(() -> topics().contains("sport"), 10000);
        assertEquals("[en_GB, sport]", topics());

        tap(host, "sport", R.id.action_cancel);
        host.runUntil(() -> !topics().contains("sport"), 10000);
        assertEquals("[en_GB]", topics());

        ShadowDialog.reset();
        // A blank topic shows a toast instead of the dialog. The reset above means the empty
        // dialogText check covers only this tap.
        tap(host, "   ", 0);
        assertEquals("Please provide notifcation Topic!!", ShadowToast.getTextOfLatestToast());
        assertEquals("", Host.dialogText());
    }
}
