package com.ec.zizera;

/**
 * Result of ZizeraApp.init. onUpgrade is called when the installed app version differs from the
 * one that last ran.
 */
public interface InitCallback {

    void onSuccess();

    void onError(int code, String description);

    void onUpgrade(String previousVersion, String currentVersion);
}
