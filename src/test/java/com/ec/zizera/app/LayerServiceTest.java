/*
 * Drives the page's layers service through Host.invoke and reads each answer for a quoted 'true'
 * or 'false'. One layer is created under the socialmedia name, then hidden, shown and removed.
 * Answers must be false for a create with an unsupported element type, one with a missing type,
 * and one under another layer name. They must also be false for calls on a layer that was never
 * created or was already removed.
 */
package com.ec.zizera.app;

import com.ec.zizera.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** The "layers" service. */
@RunWith(RobolectricTestRunner.class)
public class LayerServiceTest {

    /**
     * One overlay element of the like-button type, with a url attribute and a position; the same
     * body is used for the accepted socialmedia create and the rejected ads create.
     */
    private static final String LIKE = "{\"type\":\"overlay\",\"elements\":[{\"type\":\"zizera.fblike.button\","
            + "\"attributes\":{\"url\":\"http://127.0.0.1/p/1\"},\"style\":{\"top\":\"10px\",\"left\":\"4px\"}}]}";

    @Test
    public void layerCreatedShownHiddenRemoved() {
        Host host = new Host();
        host.launch();
        assertTrue(host.invoke("layers", "create", "[\"socialmedia\"," + LIKE + "]").contains("'true'"));
        assertTrue(host.invoke("layers", "create", "[\"socialmedia\",{\"elements\":[{\"type\":\"banner\",\"style\":{}}]}]").contains("'false'"));
        // The same valid body under another name still fails, so acceptance depends on the layer
        // name and not only on the elements.
        assertTrue(host.invoke("layers", "create", "[\"ads\"," + LIKE + "]").contains("'false'"));
        // An entry without a type is answered with false too.
        assertTrue(host.invoke("layers", "create", "[\"socialmedia\",{\"elements\":[{\"style\":{}}]}]").contains("'false'"));

        // show, hide and remove act on the created layer only.
        assertTrue(host.invoke("layers", "hide", "[\"socialmedia\"]").contains("'true'"));
        assertTrue(host.invoke("layers", "show", "[\"socialmedia\"]").contains("'true'"));
        assertTrue(host.invoke("layers", "show", "[\"ads\"]").contains("'false'"));
        assertTrue(host.invoke("layers", "remove", "[\"socialmedia\"]").contains("'true'"));
        assertTrue(host.invoke("layers", "hide", "[\"socialmedia\"]").contains("'false'"));
    }
}
