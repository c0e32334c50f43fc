package com.ec.zizera.exceptions;

import android.content.Context;

import com.ec.zizera.internal.ResourceLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * User-facing messages for error codes. A translation loaded for the current locale wins; it is
 * looked up under "dialogue.NO_INTERNET" for NO_NETWORK and "dialogue.ZIZERA_" + the code's name
 * otherwise (so UNKNOWN_ERROR uses "dialogue.ZIZERA_UNKNOWN_ERROR"). Without one, the bundled
 * message set up by initializer() is used, and codes that are not an ERRORCODE get the
 * DEFAULT_ERROR message.
 */
public class ZErrorMessages {

    private static volatile Map<Integer, String> sMessages = new HashMap<Integer, String>();

    public ZErrorMessages(Context context) {
    }

    /**
     * Builds the bundled message table.
     */
    public void initializer() {
        Map<Integer, String> messages = new HashMap<Integer, String>();
        for (ERRORCODE errorCode : ERRORCODE.values()) {
            messages.put(errorCode.getCode(), getDefaultMessage(errorCode));
        }
        sMessages = messages;
    }

    public static String getByCode(int code) {
        ERRORCODE errorCode = find(code);
        if (errorCode == null) {
            errorCode = ERRORCODE.DEFAULT_ERROR;
        }
        String key = errorCode == ERRORCODE.NO_NETWORK
                ? "dialogue.NO_INTERNET" : "dialogue.ZIZERA_" + errorCode.name();
        // ResourceLoader returns the key itself when there is no translation.
        String translated = ResourceLoader.getString(key);
        if (translated != null && !translated.equals(key)) {
            return translated;
        }
        String message = sMessages.get(errorCode.getCode());
        return message != null ? message : getDefaultMessage(errorCode);
    }

    private static ERRORCODE find(int code) {
        for (ERRORCODE errorCode : ERRORCODE.values()) {
            if (errorCode.getCode() == code) {
                return errorCode;
            }
        }
        return null;
    }

    private static String getDefaultMessage(ERRORCODE errorCode) {
        switch (errorCode) {
            case NO_NETWORK:
                return "No internet connection. Please check your network and try again.";
            case NO_RESPONSE:
                return "No response was received from the server.";
            case UNKNOWN_ERROR:
                return "An unknown error occurred. Please try again.";
            case APP_MANIFEST_FILE_INCORRECT_FORMAT:
                return "The app data is not in the expected format.";
            case NOT_MODIFIED:
                return "The content has not changed.";
            case INTERNAL_SERVER_ERROR:
                return "The server ran into an error. Please try again later.";
            case SERVICE_UNAVAILABLE:
                return "The service is unavailable. Please try again later.";
            case DEFAULT_ERROR:
            default:
                return "Something went wrong. Please try again.";
        }
    }
}
