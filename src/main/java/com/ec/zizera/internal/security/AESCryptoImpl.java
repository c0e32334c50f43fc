/*
 * AES/CBC helpers behind the crypto interface: one builds a decrypting cipher from raw key bytes,
 * and another fixes a key at 16 bytes.
 */
package com.ec.zizera.internal.security;

import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class AESCryptoImpl implements ZizeraCrypto {
    public AESCryptoImpl() {
    }

    public Cipher getCipherDecrypt(byte[] keyMaterial) throws Exception {
        // Because there is no padding, any input given to this cipher's final step must be a
        // multiple of 16 bytes.
        Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
        SecretKeySpec key = new SecretKeySpec(keyMaterial, "AES");
        c.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(keyMaterial));
        return c;
    }

    private byte[] getKeyBytes(byte[] keyBytes) throws Exception {
        // A 10-byte key keeps its 10 bytes followed by 6 zeros, and a 24-byte key is cut to its
        // first 16.
        byte[] ret = new byte[16];
        System.arraycopy(keyBytes, 0, ret, 0, Math.min(keyBytes.length, ret.length));

        return ret;
    }


    @Override
    public byte[] encrypt(byte[] input) {
        return new byte[0];
    }

    @Override
    public byte[] decrypt(byte[] input) {
        return new byte[0];
    }

    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    public InputStream getCryptoInputStream(InputStream inputStream) {
        return null;
    }

    @Override
    public OutputStream getCryptoOutputStream(OutputStream outputStream) {
        return null;
    }


}
