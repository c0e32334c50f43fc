package com.ec.zizera.util;

import java.text.ParseException;
import java.util.Date;

public class DateUtils {

    /**
     * Database value of a date: milliseconds since the epoch as text, since Date columns are
     * typed INTEGER.
     */
    public static String DateToValue(Date date) throws ParseException {
        return String.valueOf(date.getTime());
    }
}
