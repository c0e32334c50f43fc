/*
 * Tracks the app's default language and country pair and resolves UI strings. Instances hold a
 * lowercased language and an uppercased country, are cached by the name they were requested under,
 * and compare by identity of interned strings. setDefault stores the chosen instance and pushes it
 * into the Android resource configuration. In DYNAMIC mode the single-argument setDefault also
 * rebuilds the static Locale that getString consults. getString tries that Locale first, then an
 * Android string resource of the same name, and finally returns the id itself.
 */
package com.ec.zizera.internal;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.annotation.StringRes;

import com.ec.zizera.UserPreferences;
import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.ui.services.IServiceCallBack;

import de.greenrobot.common.StringUtils;

import java.util.concurrent.ConcurrentHashMap;

public final class ResourceLoader {

    /**
     * Chooses where getString looks first; it is DYNAMIC unless setLocalizationType changes it.
     */
    public static LocalizationType mLocalizationType = LocalizationType.DYNAMIC;

    private static ResourceLoader defaultLocale = null;
    /**
     * Shared by all instances, so getLocale returns the same object whichever instance it is
     * called on. It stays null until setDefault(ResourceLoader) runs in DYNAMIC mode, and until
     * then getString uses Android resources only.
     */
    private static Locale mLocale;
    /**
     * Keyed by the name as requested, before case folding, so "en_us" and "en_US" make two entries
     * whose instances still compare equal.
     */
    private final static ConcurrentHashMap<String, ResourceLoader> cache = new ConcurrentHashMap<>(32);
    private final String language;
    private final String country;

    public enum LocalizationType {
        BUNDLED, DYNAMIC
    }

    public static boolean isTranslationFileAvailable(String category) {
        return false;
    }
    /**
     * The empty country makes toString give only the language, e.g. "hi".
     */
    public ResourceLoader(String language) {
        this(language, "");
    }
    public ResourceLoader(String language, String country) {
        // equals compares fields with ==. Interning makes equal codes share one object.
        this.language = toLowerCase(language).intern();
        this.country = toUpperCase(country).intern();
    }

    /**
     * Null parts throw. The cache key is language_country exactly as given, so ("en","US") shares
     * the key "en_US" with getInstance("en_US"). putIfAbsent keeps the first instance when threads
     * race, so all callers of one name get the same object.
     */
    static ResourceLoader getInstance(String language, String country) {

        if (language == null || country == null) {
            throw new NullPointerException();
        }
        String localeName = language + "_" + country;

        ResourceLoader locObj = cache.get(localeName);
        if (locObj == null) {
            locObj = new ResourceLoader(language, country);
            ResourceLoader temp = cache.putIfAbsent(localeName, locObj);
            if (temp != null) {
                locObj = temp;
            }
        }
        return locObj;
    }

    public synchronized static ResourceLoader getInstance(String localeName) {
        Logger.log("ResourceLoader getInstance : " + localeName);
        String language = null;
        String country = null;

        // "pt_BR" splits into language "pt" and country "BR"; any part after a second underscore
        // is ignored. A name without an underscore uses the language constructor, which gives an
        // empty country.
        if (localeName.contains("_")) {

            String locale[] = StringUtils.fastSplit(localeName, '_');

            language = locale[0];

            if (locale.length >= 2) {
                country = locale[1];
            }
        } else {
            language = localeName;
        }
        ResourceLoader locObj = cache.get(localeName);
        if (locObj == null) {
            if (country == null) {
                locObj = new ResourceLoader(language);
            } else {
                locObj = new ResourceLoader(language, country);
            }
            ResourceLoader temp = cache.putIfAbsent(localeName, locObj);
            if (temp != null) {
                locObj = temp;
            }
        }

        return locObj;

    }

    public static LocalizationType getLocalizationType() {
        return mLocalizationType;
    }

    public static void setLocalizationType(LocalizationType localizationType) {
        mLocalizationType = localizationType;
    }

    /**
     * Built lazily from the device configuration's locale on first use. If that fails, the error
     * is logged and null is returned, and the next call tries again because the field is still
     * null.
     */
    public synchronized static ResourceLoader getDefault() {
        if (defaultLocale == null) {
            Logger.log("Loading getDefault");
            try {


                Context appContext = ZizeraApplication.getContext();

                java.util.Locale locale = appContext.getResources().getConfiguration().locale;
                String language = locale.getLanguage();
                String country = locale.getCountry();
                Logger.log("getDefault language::" + language);
                Logger.log("getDefault country::" + country);
                defaultLocale = getInstance(language, country);

            } catch (Exception e) {
                Logger.error(e);
            }
        }
        return defaultLocale;

    }

    public synchronized static void setDefault(ResourceLoader locale) {
        if (locale == null) {
            throw new NullPointerException("Can't set default locale to NULL");
        }
        Logger.log("Inside setDefault " + getLocalizationType()+"-----"+locale);
        defaultLocale = locale;

        // Dynamic texts follow the code stored in user preferences, not the argument, so both
        // agree only when the preference holds the new code before this call.
        if (getLocalizationType() == LocalizationType.DYNAMIC)
            mLocale = new Locale(UserPreferences.getLocaleCode(true));
        Context context = ZizeraApplication.getContext();
        Resources res = context.getResources();
        // Change locale settings in the app.
        Configuration conf = res.getConfiguration();
        conf.locale = new java.util.Locale(locale.getLanguage(), locale.getCountry());//Selected locals by SDK user
        res.updateConfiguration(conf, null); // second arg null means don't change

    }


    /**
     * Unlike the other overload, this leaves mLocale unchanged, so dynamic texts keep the earlier
     * locale. A callback, when given, is answered with true once the locale is set.
     */
    public synchronized static void setDefault(ResourceLoader locale, IServiceCallBack callback) {
        if (locale == null) {
            throw new NullPointerException("Can't set default locale to NULL");
        }
        Logger.log("Inside setDefault " + getLocalizationType());
        defaultLocale = locale;

        Context context = ZizeraApplication.getContext();
        Resources res = context.getResources();
        // Change locale settings in the app.
        Configuration conf = res.getConfiguration();
        conf.locale = new java.util.Locale(locale.getLanguage(), locale.getCountry());//Selected locals by SDK user
        res.updateConfiguration(conf, null); // second arg null means don't change
        if (callback != null) {
            callback.setData(true);
        }
    }

    /**
     * Example: in DYNAMIC mode, if "HOME.TITLE" is missing from the translations, a string
     * resource named "HOME.TITLE" is looked up. If none is found, "HOME.TITLE" itself is returned,
     * so callers never get null or an empty string.
     */
    public static String getString(String textId) {
        String transText = "";

        if (mLocalizationType == LocalizationType.DYNAMIC && mLocale != null) {
            transText = mLocale.getText(textId);
        }
        Logger.log("Inside getString mLocalizationType:" + mLocalizationType + ";key:" + textId + ";val:" + transText);
        // BUNDLED mode never reached the dynamic lookup above, so it always goes to Android
        // resources here.
        if (mLocalizationType == LocalizationType.BUNDLED || transText == null || transText.length() == 0 ) {
            int stringid = ZizeraApplication.getContext().getResources().getIdentifier(textId, "string", ZizeraApplication.getContext().getPackageName());
            if (stringid != 0)
                transText = ResourceLoader.getString(stringid);
        }
        // An empty resource value also falls back to the id.
        if (transText != null && !transText.equalsIgnoreCase("")) {
            return transText;
        } else {

            return textId;
        }
    }

    /**
     * A missing resource yields the numeric id as text instead of throwing.
     */
    public static String getString(@StringRes int resId) {
        String text = "";
        try {
            text = ZizeraApplication.getContext().getResources().getString(resId);
        } catch (android.content.res.Resources.NotFoundException ex) {
            text = text + resId;
        }

        return text;

    }

    /**
     * Returns the named array resource, or the single element "###" when no array resource has
     * that name.
     */
    public static String[] getStringArray(@StringRes String array) {

        String transText[] = {""};
        int arrayid = ZizeraApplication.getContext().getResources().getIdentifier(array, "array", ZizeraApplication.getContext().getPackageName());
        if (arrayid != 0) {
            transText = ZizeraApplication.getContext().getResources().getStringArray(arrayid);
        } else {
            transText = new String[]{"###"};
        }
        return transText;
    }


    public String getLanguage() {
        return language;
    }

    public String getCountry() {
        return country;
    }

    public Locale getLocale() {
        return mLocale;
    }

    /**
     * Returns a String representation of this object consisting
     * of language and country (e.g, "hi_IN").
     * If neither the language nor the country value is defined, an empty
     * String is returned.
     *
     * @return a String representation of this object.
     */
    public String toString() {
        return (toString(language, country));

    }

    /**
     * Gives "hi_IN" when a country is set and "hi" when it is empty; an empty language with a
     * country gives "_IN".
     */
    private String toString(String language, String country) {
        boolean l = (language.length() != 0);
        boolean c = (country.length() != 0);

        StringBuilder result = new StringBuilder(language);

        if (c) {
            result.append('_').append(country);
        }


        return result.toString();


    }

    /**
     * Because both fields are case-folded before interning, loaders built from "en_us" and "EN_US"
     * are equal.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof ResourceLoader)) {
            return false;
        }

        ResourceLoader loc = (ResourceLoader) obj;

        return (((language == loc.language) && (country == loc.country)));
    }

    /**
     * Folds case one char at a time with Character, so the result does not depend on the default
     * locale; "I" always becomes "i".
     */
    private String toLowerCase(String str) {
        char[] buf = new char[str.length()];
        for (int i = 0; i < buf.length; i++) {
            buf[i] = Character.toLowerCase(str.charAt(i));
        }
        return new String(buf);
    }

    /**
     * Like toLowerCase, this uses per-char Character mapping, so country codes fold the same way
     * on every device locale.
     */
    private String toUpperCase(String str) {
        char[] buf = new char[str.length()];
        for (int i = 0; i < buf.length; i++) {
            buf[i] = Character.toUpperCase(str.charAt(i));
        }
        return new String(buf);
    }

}
