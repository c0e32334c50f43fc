/*
 * Keeps a disk-backed record of the "version" query parameter last stored for each URL, so callers
 * can tell whether a versioned URL has already been handled. Each key is the MD5 hex of the URL
 * with its version suffix cut off, so all versions of one resource share one entry, whose single
 * value is the version string in UTF-8. One instance is shared through getInstance, and every
 * public method recreates the cache first if it is null.
 */
package com.ec.zizera.internal.net.http;

import android.net.Uri;

import com.ec.zizera.internal.io.FileManager;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.util.Utils;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;

import okhttp3.internal.cache.DiskLruCache;
import okhttp3.internal.io.FileSystem;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;

public class URLRevision {

    private static final String TAG = "URL REVISION";
    private static URLRevision instance;
    /**
     * Lives under the external repository path in cache/cacheUrl and holds one value per entry.
     */
    private DiskLruCache urlCache;

    private int count = 1; // number of values stored per cache entry
    private URLRevision() {
        createRevisionCache();
    }

    public static synchronized URLRevision getInstance() {
        if (instance == null)
            instance = new URLRevision();
        return instance;
    }

    /**
     * The version is read from the URL-decoded form, but the key comes from the raw URL; returns
     * false when there is no version or when writing fails.
     */
    public boolean put(String url) {

        if (urlCache == null) {
            createRevisionCache();
        }
        try {
            String version = version(URLDecoder.decode(url, "UTF-8"));
            if (version == null || version.length() == 0) {
                return false;
            }
            String key = encode(url);
            Logger.log(TAG + "version = " + version + " , URL = " + key);
            DiskLruCache.Editor editor = urlCache.edit(key);
            try {
                BufferedSink sink = Okio.buffer(editor.newSink(0));
                ByteString bs = ByteString.encodeUtf8(version);
                sink.write(bs);
                sink.close();
                editor.commit(); // Atomically making the value available.
            } catch (IOException e) {
                // Discards the partial write, then rethrows to the outer catch, which logs the
                // error and returns false.
                editor.abort();
                throw e;
            }
            return true;
        } catch (IOException e) {
            Logger.error(e);
        }
        return false;

    }

    /**
     * Returns true for a URL with no version; otherwise it returns true only when the stored
     * version equals this URL's version, and false when the entry is missing or cannot be read.
     */
    public Boolean isExists(String url) {

        if (urlCache == null) {
            createRevisionCache();
        }
        Boolean flag = false;
        String version = version(url);
        if (version == null || version.length() == 0) {
            flag = true; //Not versioned element hence push the element
            return flag;
        }
        String key = encode(url);
        Logger.log(TAG + "Inside is exist:" + version + " , key = " + key + " url = " + url);
        if (urlCache != null) {
            try {
                DiskLruCache.Snapshot snapshot = urlCache.get(key);
                if (snapshot != null) {
                    BufferedSource i = Okio.buffer(snapshot.getSource(0));
                    if (i != null) {
                        String encodedString = i.readByteString().utf8();
                        i.close();
                        flag = version.equals(encodedString);
                        return flag;
                    }
                }
            } catch (IOException e) {
                return flag;
            }
        }
        return flag;
    }

    /**
     * Removes the entry whatever its version, and returns true even when no entry existed; the
     * version is computed only for logging.
     */
    public boolean delete(String url) {
        if (urlCache == null) {
            createRevisionCache();
        }
        String version = version(url);
        String key = encode(url);
        Logger.log(TAG + "Inside is exisit:" + version + " , key = " + key + " url = " + url);
        Logger.log(TAG + " urlCache == " + urlCache);
        if (urlCache != null) {
            try {
                urlCache.remove(key);
                return true;
            } catch (IOException e) {
                return false;
            }
        }
        return false;
    }

    public void flush() throws IOException {
        if (urlCache == null) {
            createRevisionCache();
        }
        urlCache.evictAll();
    }

    /**
     * Uri decodes the parameter value and returns null when the URL has no version parameter.
     */
    private String version(String url) {
        Uri uri = Uri.parse(url);
        String version = uri.getQueryParameter("version");
        Logger.log(TAG + " version = " + version);
        return version;
    }

    public String encode(String url) {
        Logger.log(TAG + "url= " + url);
        return Utils.md5Hex(getUrlWithoutVersion(url));
    }

    public String getUrlWithoutVersion(String url) {
        String trimmedUrl = url;
        if (url.contains("&version") || url.contains("?version")) {
            int idx = url.indexOf("&version");
            if (idx <= 0) {
                idx = url.indexOf("?version");
            }
            trimmedUrl = url.substring(0, idx);
        }
        return trimmedUrl;
    }


    public void createRevisionCache() {
        File path = new File(FileManager.getExternalRepositoryPath() + File.separator + "cache" + File.separator + "cacheUrl");
        if (!path.exists()) {
            path.mkdirs();
        }
        // maxMemory/1024/8 is taken as a byte limit, so a 268435456-byte heap gives a 32768-byte
        // cache.
        long cacheSize = (((Runtime.getRuntime().maxMemory() / 1024) / 8));
        if (urlCache == null) {
            // Passes app version 1 and count values per entry; the null check keeps the cache from
            // being opened twice.
            urlCache = DiskLruCache.create(FileSystem.SYSTEM, path, 1, count, cacheSize);
        }
    }
}
