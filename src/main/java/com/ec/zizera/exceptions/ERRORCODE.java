package com.ec.zizera.exceptions;

/**
 * Error codes passed to callbacks and events. Codes named after an HTTP status carry that status,
 * so they compare directly with a response code. Errors raised on the device are negative; see
 * ZError.canRetry for which codes are retried.
 */
public enum ERRORCODE {

    DEFAULT_ERROR(-1),
    UNKNOWN_ERROR(-2),
    NO_NETWORK(-3),
    NO_RESPONSE(-4),
    APP_MANIFEST_FILE_INCORRECT_FORMAT(-5),
    NOT_MODIFIED(304),
    INTERNAL_SERVER_ERROR(500),
    SERVICE_UNAVAILABLE(503);

    private final int code;

    ERRORCODE(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
