/*
 * Declares byte-array encryption and decryption, a loaded check, and wrappers that put the crypto
 * around a given input or output stream.
 */
package com.ec.zizera.internal.security;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encryption of stored files.
 */
public interface ZizeraCrypto {

    byte[] encrypt(byte[] input);

    byte[] decrypt(byte[] input);

    boolean isLoaded();

    InputStream getCryptoInputStream(InputStream inputStream);

    OutputStream getCryptoOutputStream(OutputStream outputStream);
}
