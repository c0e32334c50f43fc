package com.ec.zizera.internal.event;

/**
 * A request for directions from one location to another.
 */
public class MapEvent {

    private String mFromLocation;
    private String mToLocation;

    public MapEvent(String fromLocation, String toLocation) {
        mFromLocation = fromLocation;
        mToLocation = toLocation;
    }

    public String getFromLocation() {
        return mFromLocation;
    }

    public String getToLocation() {
        return mToLocation;
    }
}
