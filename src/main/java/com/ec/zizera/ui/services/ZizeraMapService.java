/*
 * Forwards a directions request to the location manager, passing from first.
 */
package com.ec.zizera.ui.services;

import com.ec.zizera.location.ZizeraLocationManager;

public class ZizeraMapService {
    public void direction(String to, String from){
        ZizeraLocationManager.getInstance().direction(from, to);
    }
}
