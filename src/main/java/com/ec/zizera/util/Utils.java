/*
 * Small static helpers for strings, maps, hashing and app settings. It builds Hashtables from
 * parallel key and value lists or "key:value" strings, and converts between null and empty
 * strings. It quotes strings for JavaScript, hashes text to MD5 hex for cache names, computes a
 * page version from screen metrics and reads manifest meta-data.
 */
package com.ec.zizera.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.ec.zizera.internal.log.Logger;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;

import okio.ByteString;

public class Utils {
	
	public static final String IMAGE_FILE_EXTN = ".jpg";

	/**
	 * Splits both strings on commas and pairs the pieces by position.
	 */
	public static Hashtable<String, Object> createHashTable(String keys, String values){
		return createHashTable(keys.split(","), values.split(","));
	}

	public static Hashtable<String, Object> createHashTable(String[] keys, Object[] values){
		Hashtable<String, Object> table = new Hashtable<String, Object>();

		// The keys drive the loop, so there must be at least as many values as keys; extra values
		// are ignored. A repeated key keeps its last value, and Hashtable rejects null keys or
		// values.
		for (int i = 0; i < keys.length; i++)
			table.put(keys[i], values[i]);

		return table;
	}

	public static Hashtable<String, Object> getAsDictionary(String[] strKeyValuePairs){
		Hashtable<String, Object> table = new Hashtable<String, Object>();

		for (String keyValue : strKeyValuePairs) {
			// Each entry needs a colon. Only the text before the first colon and the text between
			// the first and second colons are kept, so "a:b:c" stores a→b.
			String vals[] = keyValue.split(":");
			table.put(vals[0], vals[1]);
		}

		return table;
	}

	public static String emptyToNull(String input){
		return (isNullOrEmpty(input) ? null : input);
	}

    public static String nullToEmpty(String input){
        return (input == null ? "" : input);
    }

	/*Utils for transforming strings to and from JavaScript string format*/
	public static final String getStringInJSFormat(String nativeString){
		// Wraps the text in double quotes and puts a backslash before each inner quote: say "hi"
		// becomes "say \"hi\"" with outer quotes. Backslashes already in the text are left as they
		// are.
		return "\""+nativeString.replaceAll("\"", "\\\\\"")+"\"";
	}

	public static final String getStringFromJSFormat(Object jsFormatString){
		// Removes every double quote anywhere in the text, not just the outer pair.
		return jsFormatString.toString().replace("\"", "");
	}

    public static final String md5(@NonNull String text){
        return md5Hex(text);
    }

	/**
	 * Hashes the UTF-8 bytes and returns 32 lowercase hex characters. Every Java platform must
	 * provide MD5 and UTF-8, so the catch is treated as impossible.
	 */
	public static String md5Hex(String string) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(string.getBytes("UTF-8"));
			return ByteString.of(bytes).hex();
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Convenience method to check a string instead of doing string == null || string.isEmpty()
	 * @param stringToCheck The String to check for nullity or emptiness
	 * @return true if stringToCheck is null or empty.
	 */
	static boolean isNullOrEmpty(String stringToCheck) {
		return stringToCheck == null || stringToCheck.isEmpty();
	}

	public static int stringToInt(String str){
		// String.hashCode can be negative, and different strings can share a value.
		int i = str.hashCode();
		Logger.log("stringToInt::hashCode:" + i);
		return i;
	}

	/**
	 * The version is the absolute gap between a factor and a screen reference. With an iPhone
	 * factor and a positive density, the reference is max height divided by density: height 1920
	 * and density 3 give 640, so factor_iphone 568 yields 72. With only an iPhone factor the
	 * reference is the raw max height, and otherwise factor is compared with it.
	 */
	public static float calculatePageVersion(float factor, float factor_iphone) {
		float factorConstant = SystemUtils.getMaxHeight()/SystemUtils.getDensity();
		float version = 0;
		if(factor_iphone > 0 && SystemUtils.getDensity() > 0)
			version = Math.abs(factor_iphone - (factorConstant));
		else if (factor_iphone > 0)
			version = Math.abs(factor_iphone - (SystemUtils.getMaxHeight()));
		else
			version = Math.abs(factor - (SystemUtils.getMaxHeight()));
		return version;
	}

	/**
	 * Returns null for a null argument, missing meta-data, a missing key or a failed package
	 * lookup; only the lookup failure is logged.
	 */
	public static String getMetaValue(final Context context, final String metaDataKey) {
        if (context == null || metaDataKey == null)
            return null;

        try {
            PackageManager manager = context.getPackageManager();
            final ApplicationInfo applicationInfo = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            final Bundle metaData = applicationInfo != null ? applicationInfo.metaData : null;
            return metaData != null ? metaData.getString(metaDataKey) : null;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("error " + e.getMessage());
        }

		return null;
	}
}
