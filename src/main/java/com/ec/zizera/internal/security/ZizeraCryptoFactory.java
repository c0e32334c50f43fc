/*
 * Gives central access to the crypto implementations and to the switch that decides whether files
 * are encrypted. Encryption applies only to the listed extensions and only while the static
 * disable flag is false. The AES instance is created on first request and then shared.
 */
package com.ec.zizera.internal.security;

import com.ec.zizera.internal.log.Logger;

import java.util.HashSet;
import java.util.Set;

public class ZizeraCryptoFactory {
    /**
     * Entries are bare lower-case extensions compared exactly, so "json" matches but ".json" and
     * "JSON" do not.
     */
    private static final Set<String> FILE_EXTENSTION_SUPPORT_ENCRYPT =
            new HashSet<String>() {
                {
                    add("json");
                    add("hash");
                }
            };
    private static boolean disableEncryption = true;
    private static ZizeraCrypto zCrypto = null;
    private static ZizeraCrypto aesCrypto = null;

    private ZizeraCryptoFactory() {
    }

    public static synchronized boolean init() {
        return false;
    }


    public static ZizeraCrypto getConcealCrypto() {
        init();
        return zCrypto;

    }

    public static ZizeraCrypto getCrypto() {
        if (aesCrypto == null)
            aesCrypto = new AESCryptoImpl();

        return aesCrypto;
    }

    public static boolean supportEncryption(String extension) {
        return !isDisableEncryption()
                && FILE_EXTENSTION_SUPPORT_ENCRYPT.contains(extension);
    }

    public static void disableEncryption() {
        Logger.log("Encryption is disabled");
        disableEncryption = true;
    }

    public static boolean isDisableEncryption() {
        return disableEncryption;
    }
}
