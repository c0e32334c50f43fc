package com.ec.zizera.app;

import android.app.Activity;

import com.ec.zizera.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: runs the program in Robolectric, its host, from the launcher
 * activity to the entry page, and prints what the screen shows. Not a test of its own: it runs
 * only when the start command names it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Host host = new Host();
        Activity shown = host.launch();
        System.out.println(host.describe(shown));
    }
}
