/*
 * Serves only to capture the application context at start-up: onCreate stores getContext() in
 * ZizeraApplication, and the data methods return null or 0. attachInfo rejects a null ProviderInfo
 * and the unreplaced library authority.
 */
package com.ec.zizera;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;

public class ZizeraAppProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        ZizeraApplication.setContext(getContext());
        return true;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        if (info == null) {
            throw new NullPointerException("ZizeraAppProvider ProviderInfo cannot be null.");
        } else {
            // The manifest must give this provider a per-app authority; the library's literal
            // placeholder value means the build supplied none.
            if ("zizeraSDK.zizeraappinitprovider".equals(info.authority)) {
                throw new IllegalStateException("Incorrect provider in manifest. Most likely due to a missing applicationId variable in application's build.gradle.");
            }

            super.attachInfo(context, info);
        }

    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }
}
