package com.ec.zizera.app;

import com.ec.zizera.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The page's "objects" service on the local store (SQLite). */
@RunWith(RobolectricTestRunner.class)
public class LocalObjectServiceTest {

    private static final String LOCAL = "{\"store\":\"local\"}";

    @Test
    public void localCreateGetSaveRemoveAndFind() {
        Host host = new Host();
        host.locate(51.5074, -0.1278);
        host.launch();
        assertTrue(host.invoke("objects", "create", "[\"notes\",{\"id\":1,\"key\":\"title\",\"online\":\"2020-01-01T00:00:00Z\",\"lat\":52.5,\"lng\":13.4}," + LOCAL + "]").contains("'true'"));
        assertTrue(host.invoke("objects", "create", "[\"notes\",{\"id\":2,\"key\":\"welcome\",\"online\":\"2090-01-01T00:00:00Z\"}," + LOCAL + "]").contains("'true'"));
        assertTrue(host.invoke("objects", "create", "[\"notes\",{\"id\":3,\"key\":\"welcome\",\"online\":\"2021-01-01T00:00:00Z\",\"lat\":48.1,\"lng\":11.6}," + LOCAL + "]").contains("'true'"));
        assertTrue(host.invoke("objects", "get", "[\"notes\",2," + LOCAL + "]").contains("\"key\":\"welcome\""));

        assertTrue(host.invoke("objects", "save", "[\"notes\",{\"id\":1,\"key\":\"changed\",\"online\":\"2020-01-01T00:00:00Z\"}," + LOCAL + "]").contains("'true'"));
        assertTrue(host.invoke("objects", "get", "[\"notes\",1," + LOCAL + "]").contains("\"key\":\"changed\""));

        String found = host.invoke("objects", "find", "[\"notes\",{\"where\":{\"key\":\"welcome\"}}," + LOCAL + "]");
        assertTrue(found.contains("\"id\":2") && found.contains("\"id\":3") && !found.contains("\"id\":1"));
        // A REAL column comes back as the double it holds.
        assertTrue(found, found.contains("\"lat\":48.1,"));

        // A distance from the device (London) is computed for the entries that have both coordinates (Munich).
        String distance = host.invoke("objects", "find", "[\"notes\",{\"where\":{\"key\":\"welcome\"}},{\"store\":\"local\","
                + "\"customFields\":[{\"type\":\"geolocation:distance\",\"id\":\"distance\",\"latitude-field\":\"lat\",\"longitude-field\":\"lng\",\"units\":\"km\"}]}]");
        assertTrue(distance, distance.contains("\"id\":2") && distance.matches("(?s).*\"distance\":\"9[12]\\d\\.\\d+\".*") && distance.indexOf("distance\"") == distance.lastIndexOf("distance\""));

        // A filter on the app's time drops the entry that is not online yet.
        String custom = host.invoke("objects", "find", "[\"notes\",{\"where\":{\"key\":\"welcome\"}},{\"store\":\"local\","
                + "\"customFilters\":{\"online\":{\"lte\":\"$zizera.app.time$\"}}}]");
        assertTrue(custom.contains("\"id\":3"));
        assertFalse(custom.contains("\"id\":2"));

        assertTrue(host.invoke("objects", "remove", "[\"notes\",{\"id\":3}," + LOCAL + "]").contains("'true'"));
        // An unknown id gives the service's own error answer.
        String missing = host.invoke("objects", "get", "[\"notes\",3," + LOCAL + "]");
        assertTrue(missing.contains("'true'") && missing.contains("Unable to get data from 3"));

        // A save with no id adds a row instead of overwriting every row; an upper-case ID removes only its row.
        assertTrue(host.invoke("objects", "save", "[\"notes\",{\"key\":\"extra\"}," + LOCAL + "]").contains("'true'"));
        assertTrue(host.invoke("objects", "get", "[\"notes\",2," + LOCAL + "]").contains("\"key\":\"welcome\""));
        assertTrue(host.invoke("objects", "remove", "[\"notes\",{\"ID\":1}," + LOCAL + "]").contains("'true'"));
        assertTrue(host.invoke("objects", "get", "[\"notes\",2," + LOCAL + "]").contains("\"key\":\"welcome\""));
    }
}
