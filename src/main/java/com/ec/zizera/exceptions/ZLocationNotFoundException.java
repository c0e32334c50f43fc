package com.ec.zizera.exceptions;

/**
 * Thrown when the device location is needed but no fix is available yet.
 */
public class ZLocationNotFoundException extends Exception {

    public ZLocationNotFoundException() {
        super("Device location not available");
    }
}
