/*
 * Reports a cursor column's storage type on any API level: Honeycomb and later ask Cursor.getType,
 * and older releases probe SQLiteCursor. The fallback codes 1, 2 and 3 match Cursor's
 * FIELD_TYPE_INTEGER, FLOAT and STRING.
 */
package com.ec.zizera.internal.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.os.Build;

/**
 * 
 * Provide Database compatibility for API version <11
 */
public class DBCompat {

    public static final int FIELD_TYPE_UNKNOWN = -1;

    public static final int FIELD_TYPE_FLOAT = 2;

    public static final int FIELD_TYPE_INTEGER = 1;

    public static final int FIELD_TYPE_STRING = 3;

    public static int getType(Cursor c, int columnIndex) {
        int type = FIELD_TYPE_UNKNOWN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            type = c.getType(columnIndex);
        } else {
            // pre-honeycomb hack to figure out what the column type is.
            SQLiteCursor sqLiteCursor = (SQLiteCursor) c;
            // Probe order decides the result. A column matching none of the probes keeps
            // FIELD_TYPE_UNKNOWN, and a cursor that is not an SQLiteCursor fails the cast above.
            if (sqLiteCursor.isFloat(columnIndex)) {
                type = FIELD_TYPE_FLOAT;
            } else if (sqLiteCursor.isLong(columnIndex)) {
                type = FIELD_TYPE_INTEGER;
            } else if (sqLiteCursor.isString(columnIndex)) {
                type = FIELD_TYPE_STRING;
            }
        }
        return type;
    }
}
