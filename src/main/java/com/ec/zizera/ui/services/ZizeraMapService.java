package com.ec.zizera.ui.services;

import com.ec.zizera.location.ZizeraLocationManager;

public class ZizeraMapService {
    /**
     * The destination goes first and the origin second, in the order received.
     */
    public void direction(String to, String from){
        ZizeraLocationManager.getInstance().direction(to, from);
    }
}
