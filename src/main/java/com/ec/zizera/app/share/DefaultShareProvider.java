package com.ec.zizera.app.share;

import android.content.Intent;

import com.ec.zizera.exceptions.ERRORCODE;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.share.ShareProvider;
import com.ec.zizera.share.SocialShareHandler;
import com.ec.zizera.ui.services.DefaultServiceCallback;

import org.json.JSONObject;

/**
 * Share provider registered by BootstrapActivity under the name "default". ZizeraShareService
 * hands every share to each registered provider, so calls for other provider names are ignored.
 * The content goes out through the Android share chooser (ACTION_SEND, text/plain).
 */
public class DefaultShareProvider extends ShareProvider {

    private static final String PROVIDER_NAME = "default";

    /**
     * @param text     text to share (the service's first argument)
     * @param options  optional "title", used as the subject
     * @param provider requested provider name
     * @param callback gets onError on failure; ZizeraShareService reports the result itself
     */
    @Override
    public void shareTo(String text, JSONObject options, String provider, DefaultServiceCallback callback) {
        if (!PROVIDER_NAME.equalsIgnoreCase(provider)) {
            return;
        }
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, text);
            if (options.has("title")) {
                share.putExtra(Intent.EXTRA_SUBJECT, options.getString("title"));
            }
            SocialShareHandler.openShareIntent(share);
        } catch (Exception e) {
            Logger.error("DefaultShareProvider::shareTo", e);
            callback.onError(ERRORCODE.DEFAULT_ERROR.getCode(), e.getMessage());
        }
    }
}
