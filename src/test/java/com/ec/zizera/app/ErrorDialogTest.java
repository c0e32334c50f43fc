/*
 * Raises app.error events through the dispatcher on three screens in turn and reads the dialog
 * each one shows. Refusing permissions keeps the app on BootstrapActivity. Granting them lets it
 * move on to PageActivity, and changeState then opens DemoActivity.
 */
package com.ec.zizera.app;

import com.ec.zizera.Host;
import com.ec.zizera.exceptions.ERRORCODE;
import com.ec.zizera.internal.event.ApplicationErrorEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** app.error codes show their dialog on the Bootstrap, Page and Demo screens. */
@RunWith(RobolectricTestRunner.class)
public class ErrorDialogTest {

    /**
     * Posts the event, lets the host run one step so the dialog is shown, and returns its text.
     */
    private static String raise(Host host, ApplicationErrorEvent event) {
        AppEventDispatcher.notify(event);
        host.step();
        return Host.dialogText();
    }

    @Test
    public void eachScreenShowsTheDialogForTheCode() {
        Host host = new Host();
        // With permission requests answered by NONE, the app stays on the bootstrap screen.
        host.permissionAnswer = Host.Answer.NONE;
        host.launch();
        assertEquals(BootstrapActivity.class, host.current().getClass());
        String t = raise(host, new ApplicationErrorEvent("app.error", ERRORCODE.NO_NETWORK.getCode()));
        assertTrue(t, t.startsWith("Sorry\nThere is no internet connection."));

        host.permissionAnswer = Host.Answer.GRANT;
        // Resetting makes dialogText read the next screen's dialog rather than the earlier one.
        org.robolectric.shadows.ShadowDialog.reset();
        assertEquals(PageActivity.class, host.runUntil(() -> Host.webView(host.current()) != null, 20000).getClass());
        assertTrue(raise(host, new ApplicationErrorEvent("app.error", ERRORCODE.UNKNOWN_ERROR.getCode()))
                .contains("Something went wrong. Please try again."));

        org.robolectric.shadows.ShadowDialog.reset();
        host.invoke("app", "changeState", "[\"app-demo\"]");
        host.runUntil(() -> host.current() instanceof DemoActivity, 10000);
        assertEquals(DemoActivity.class, host.current().getClass());
        // This event carries its own message, and the dialog shows that message.
        assertTrue(raise(host, new ApplicationErrorEvent("app.error", 404, "Page not found")).contains("Page not found"));
    }
}
