package com.ec.zizera.location;

import android.location.Address;

import com.ec.zizera.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** With the location permission granted, the start takes the device's location and its region. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    @Test
    public void startTakesTheLocationAndTheRegion() throws Exception {
        Host host = new Host();
        host.locate(51.5074, -0.1278);
        host.launch();

        ZizeraLocationManager location = ZizeraLocationManager.getInstance();
        assertTrue(location.isLocationFixed());
        assertEquals(51.5074, location.getLatitude(), 1e-9);
        assertEquals(-0.1278, location.getLongitude(), 1e-9);

        // The platform's geocoder answers for that point.
        Address address = new Address(Locale.UK);
        address.setCountryCode("GB");
        address.setCountryName("United Kingdom");
        shadowOf(location.geoCoder).setFromLocation(Collections.singletonList(address));
        // The page asks the app service for the device's region.
        String region = host.invoke("app", "getDeviceRegion", "[]");
        assertTrue(region, region.contains("{\"id\":\"GB\",\"name\":\"United Kingdom\"}"));
        assertEquals("GB", location.getDeviceRegionCodeFromCache());
    }
}
