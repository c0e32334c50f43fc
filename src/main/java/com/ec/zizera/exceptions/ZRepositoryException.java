package com.ec.zizera.exceptions;

import android.content.Context;

/**
 * The local repository does not have the expected folder structure.
 */
public class ZRepositoryException extends Exception {

    public ZRepositoryException(Context context, String message) {
        super(message);
    }
}
