/*
 * Offers a static hook that takes an id and a progress value; calling it has no effect.
 */
package com.ec.zizera.util;

public class DbUtils {

	public static void updateDownloadProgress(String id, int progress) {
	}

}
