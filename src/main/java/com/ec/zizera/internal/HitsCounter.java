/*
 * Keeps named integer counters, keyed by the type string, in the "counter_preferences" store,
 * together with a single disable flag. Every method first creates a ZizeraPreferences for that
 * store and then uses its static get and put. Missing counters read as 0 and a missing flag reads
 * as false. Only increment catches exceptions, and it logs them.
 */
package com.ec.zizera.internal;

import android.content.Context;

import com.ec.zizera.internal.log.Logger;

public class HitsCounter {
    /**
     * Key of the one flag that getStatus and setStatus share for every type.
     */
    private static String disableCounter = "disableCounter";

    public enum TYPE {
        APP_RATING, APP_OPEN, CATALOGUE_OPEN
    }

    public static void increment(String type) {
        try {
            ZizeraPreferences zizeraPreferences = new ZizeraPreferences("counter_preferences", Context.MODE_PRIVATE);
            int count = (ZizeraPreferences.get(type, 0));
            count++;
            ZizeraPreferences.put(type, count);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public static void decrement(String type) {

        ZizeraPreferences zizeraPreferences = new ZizeraPreferences("counter_preferences", Context.MODE_PRIVATE);
        int count = (ZizeraPreferences.get(type, 0));
        // Subtracts 1 whenever the count is 0 or more, so 0 becomes -1. Below zero it stops, so -1
        // stays -1.
        count = count >= 0 ? count - 1 : count;
        ZizeraPreferences.put(type, count);
    }

    public static void reset(String type) {

        ZizeraPreferences zizeraPreferences = new ZizeraPreferences("counter_preferences", Context.MODE_PRIVATE);
        ZizeraPreferences.put(type, 0);
        Logger.log("HitsCounter::reset::count" + ZizeraPreferences.get(type, 0));

    }

    public static int getCount(String type) {
        ZizeraPreferences zizeraPreferences = new ZizeraPreferences("counter_preferences", Context.MODE_PRIVATE);
        return ZizeraPreferences.get(type, 0);
    }

    public static void add(String type, int value) {
        Logger.log("HitsCounter::add::key" + type + ":value:" + value);

        ZizeraPreferences zizeraPreferences = new ZizeraPreferences("counter_preferences", Context.MODE_PRIVATE);
        int count = (ZizeraPreferences.get(type, 0));
        // value may be negative. For example, a count of 5 with value -2 stores 3.
        count = count + value;

        ZizeraPreferences.put(type, count);
        Logger.log("HitsCounter::add::value:" + ZizeraPreferences.get(type, 0));

    }

    public static boolean getStatus(String type) {
        ZizeraPreferences zizeraPreferences = new ZizeraPreferences("counter_preferences", Context.MODE_PRIVATE);
        // The type argument is not used, so every type reads the same flag.
        return ZizeraPreferences.get(disableCounter, false);

    }

    public static void setStatus(String type, Boolean value) {

        ZizeraPreferences zizeraPreferences = new ZizeraPreferences("counter_preferences", Context.MODE_PRIVATE);
        // Writes the shared flag no matter which type is passed.
        ZizeraPreferences.put(disableCounter, value);
        Logger.log("Value :::" + value);

    }

}
