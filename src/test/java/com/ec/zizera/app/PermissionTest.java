package com.ec.zizera.app;

import android.app.Activity;

import com.ec.zizera.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A refused storage permission closes Bootstrap; "don't ask again" offers the app's settings. */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    @Test
    public void denialClosesAndDontAskAgainOpensSettings() {
        Host host = new Host();
        host.permissionAnswer = Host.Answer.DENY;
        assertNull(host.launch());
        // An interrupted request answers with empty arrays, which counts as a plain denial.
        host.permissionAnswer = Host.Answer.INTERRUPT;
        assertNull(host.launch());

        host.permissionAnswer = Host.Answer.DENY_DONT_ASK_AGAIN;
        Activity bootstrap = host.launch();
        assertEquals(BootstrapActivity.class, bootstrap.getClass());
        // Before the install there are no translations: the app's own texts show.
        assertTrue(Host.dialogText(), Host.dialogText().startsWith("Sorry\nThe app needs storage access. Allow it in the app settings."));
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.action_confirm).performClick();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(bootstrap).getNextStartedActivity().getAction());
        assertTrue(bootstrap.isFinishing());
    }
}
