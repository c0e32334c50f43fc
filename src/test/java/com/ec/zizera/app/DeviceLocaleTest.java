package com.ec.zizera.app;

import com.ec.zizera.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/** The first start's locale choice: the device locale is looked up in the package's locales model. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE")
public class DeviceLocaleTest {

    @Test
    public void deviceLocaleFoundInLocalesModelPicksItsEntryPage() {
        String url = Host.webView(new Host().launch()).getUrl();
        assertTrue(url, url.endsWith("/pages/home/de_DE_index.html"));
    }
}
