package com.ec.zizera.internal.event;

import org.json.JSONArray;

/**
 * Carries the share providers listed in the app manifest.
 */
public class RegisterShareProviderEvent {

    private JSONArray mProviders;

    public RegisterShareProviderEvent(JSONArray providers) {
        mProviders = providers;
    }

    public JSONArray getProviders() {
        return mProviders;
    }
}
