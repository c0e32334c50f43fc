package com.ec.zizera.exceptions;

/**
 * A file that exists but whose content cannot be trusted, for example one that fails its hash
 * check or cannot be decrypted.
 */
public class ZFileCorruptedException extends ZException {

    public ZFileCorruptedException() {
        super(ERRORCODE.DEFAULT_ERROR.getCode());
    }
}
