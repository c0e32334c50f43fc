package com.ec.zizera.app;

import android.os.Bundle;

import com.ec.zizera.ZizeraActivity;
import com.ec.zizera.internal.log.Logger;

/**
 * {@link Splash} class
 *<p>
 * Class for overriding the Zizera activity  to create the basic System level Views
 */

public class Splash extends ZizeraActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.log("ECS:: onCreate");
        super.onCreate(savedInstanceState);
        setCurrentPageId("splash");
        setContentView(R.layout.splash);
        // Passes the "bootstrap" page id and a 500 ms delay, so the splash layout set above shows
        // first.
        startActivityWithDelay("bootstrap",500);
    }


}
