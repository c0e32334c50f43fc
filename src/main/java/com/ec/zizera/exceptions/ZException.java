package com.ec.zizera.exceptions;

/**
 * Checked exception carrying an error code: an ERRORCODE value or an HTTP status.
 */
public class ZException extends Exception {

    private final int code;

    public ZException(int code) {
        super();
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * The message for the code, looked up when asked for.
     */
    @Override
    public String getMessage() {
        return ZErrorMessages.getByCode(code);
    }
}
