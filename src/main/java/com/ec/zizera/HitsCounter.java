package com.ec.zizera;

import android.content.Context;

import com.ec.zizera.internal.ZizeraPreferences;
import com.ec.zizera.internal.log.Logger;

public class HitsCounter {
    private static String disableCounter = "disableCounter";

    /**
     * Add 1(One) to existing value of key
     *
     * @param key
     */
    public static void increment(String key) {

        // Only increment catches exceptions, and it logs them. The other methods let them reach
        // the caller.
        try {

            // Every method here constructs ZizeraPreferences with the "counter_preferences" name
            // before its static get and put calls. Keep that construction ahead of the reads and
            // writes.
            new ZizeraPreferences("counter_preferences", Context.MODE_PRIVATE);
            // A key that was never stored reads as 0, so the first increment stores 1.
            int value = ZizeraPreferences.get(key, 0);
            value += 1;

            ZizeraPreferences.put(key, value);
        } catch (Exception ex) {
            Logger.error(ex);
        }

    }

    /**
     * Decrease 1(One) to existing value of key, never below zero
     *
     * @param key
     */
    public static void decrement(String key) {

        new ZizeraPreferences("counter_preferences", Context.MODE_PRIVATE);
        int value = ZizeraPreferences.get(key, 0);
        // Clamped at zero: 3 becomes 2, and 0 stays 0.
        value -= (value > 0) ? 1 : 0;
        ZizeraPreferences.put(key, value);
    }

    /**
     * reset value to zero
     *
     * @param key
     */
    public static void reset(String key) {
        new ZizeraPreferences("counter_preferences", Context.MODE_PRIVATE);
        ZizeraPreferences.put(key, 0);
        Logger.log("HitsCounter::reset::count" + ZizeraPreferences.get(key, 0));
    }

    public static int getCount(String key) {
        new ZizeraPreferences("counter_preferences", Context.MODE_PRIVATE);
        return ZizeraPreferences.get(key, 0);
    }

    /**
     * Add given int value to existing value of key
     *
     * @param key
     * @param value
     */
    public static void add(String key, int value) {

        Logger.log("HitsCounter::add::key" + key + ":value:" + value);

        new ZizeraPreferences("counter_preferences", Context.MODE_PRIVATE);
        int oldValue = ZizeraPreferences.get(key, 0);
        // The value may be negative and is not clamped, unlike decrement. For example, 2 plus -5
        // stores -3.
        oldValue += value;
        ZizeraPreferences.put(key, oldValue);

        Logger.log("HitsCounter::add::value:" + ZizeraPreferences.get(key, 0));

    }

    public enum TYPE {
        APP_RATING, APP_OPEN, CATALOGUE_OPEN
    }


}
