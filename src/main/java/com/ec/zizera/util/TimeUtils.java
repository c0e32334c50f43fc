/*
 * Converts date strings to Date values and measures gaps between dates in seconds or days. getDate
 * tries a fixed list of formats in order and falls back to the current time, and the string form
 * of dateDifference builds on it. The other methods work on Date values or "HH:mm:ss" strings
 * directly.
 */
package com.ec.zizera.util;

import com.ec.zizera.internal.log.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtils {
    /**
     * Tried in this order. No time zone is set for parsing, so text is read in the default zone
     * and the quoted 'Z' is only a literal.
     */
    private static final String[] SUPPORTED_FORMAT = {
            "EEE, dd MMM yyyy HH:mm:ss",// RFC1123
            "yyyy-MM-dd'T'HH:mm:ss'Z'",// ISO8601
            "yyyy-MM-dd'T'HH:mm:ss"
    };

    /**
     * @param lastSyncedBefore
     * @param currentDateString
     * @return difference in seconds
     */
    public static long dateDifference(String lastSyncedBefore, String currentDateString) {
        Logger.log("Date before (" + lastSyncedBefore + " , " + currentDateString + ")");
        Date lastSynced = TimeUtils.getDate(lastSyncedBefore);
        Date currentDate = TimeUtils.getDate(currentDateString);
        Logger.log("Date after(" + lastSynced + " , " + currentDate + ")");
        return dateDifference(lastSynced, currentDate);
    }

    /**
     * First minus second, in whole seconds truncated toward zero: positive when the first is
     * later, e.g. 1500 ms gives 1 and -1500 ms gives -1.
     */
    public static long dateDifference(Date lastSynced, Date currentDate) {
        return (lastSynced.getTime() - currentDate.getTime()) / 1000;
    }

    /**
     * Whole days from date to now, truncated: 36 hours ago gives 1, and a future date gives zero
     * or a negative count.
     */
    public static int dayDifference(Date date) {
        Date currentDate = new Date();
        long y = 24*60*60*1000l;
        int result = (int) ((currentDate.getTime()-date.getTime())/y);
        return result;
    }

    /**
     * The start of the given day in the given zone, plus the "HH:mm:ss" time, in milliseconds.
     */
    public static long atTimeOfDay(Date day, String time, TimeZone zone) {
        Calendar dayStart = Calendar.getInstance(zone);
        dayStart.setTime(day);
        // Clears the time fields in the given zone, so the base is that zone's midnight for the
        // day.
        dayStart.set(Calendar.HOUR_OF_DAY, 0);
        dayStart.set(Calendar.MINUTE, 0);
        dayStart.set(Calendar.SECOND, 0);
        dayStart.set(Calendar.MILLISECOND, 0);
        return dayStart.getTimeInMillis() + getTimeInMilliSecond(time);
    }

    public static long getTimeInMilliSecond(String time)
    {
        // Expects three colon-separated integers: "01:30:15" gives (1*60+30)*60+15 = 5415 s, i.e.
        // 5415000 ms. Fewer parts or non-numeric text throws.
        String[] local_array = time.split(":");
        long hr = Integer.parseInt(local_array[0]);
        long min = Integer.parseInt(local_array[1]);
        long sec = Integer.parseInt(local_array[2]);
        long gap = ((hr*60+ min)*60+sec)*1000;
        return  gap;
    }

    /**
     * Returns on the first format that parses; if none does, the current time is returned, so the
     * result is never null.
     */
    public static Date getDate(String mDateString) {
        Date lastSyncedDate = null;
        for (int i = 0; i < SUPPORTED_FORMAT.length; i++) {
            SimpleDateFormat format = new SimpleDateFormat(SUPPORTED_FORMAT[i]);
            try {
                lastSyncedDate = format.parse(mDateString);
                return lastSyncedDate;
            } catch (ParseException ex) {
                // try the next format
            }
        }
        if (lastSyncedDate == null) {
            lastSyncedDate = new Date();
        }
        return lastSyncedDate;
    }

    /**
     * Formats now as GMT wall-clock text and parses it back in the default zone. The returned Date
     * is therefore shifted by the local offset and has no milliseconds; in a zone two hours ahead
     * of GMT it is two hours earlier than the real instant.
     */
    public static Date getCurrentGMTDate() {
        Date date = null;
        for (int i = 0; i < SUPPORTED_FORMAT.length; i++) {
            SimpleDateFormat sdf = new SimpleDateFormat(SUPPORTED_FORMAT[i]);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            SimpleDateFormat format = new SimpleDateFormat(SUPPORTED_FORMAT[i]);
            try {
                date = format.parse(sdf.format(new Date()));
                return date;
            } catch (ParseException ex) {
                // try the next format
            }
        }
        if (date == null) {
            date = new Date();
        }
        return date;
    }


}
