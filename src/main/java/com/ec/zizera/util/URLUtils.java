/*
 * Pulls parts out of URL strings (host, scheme, last path segment, extension) and builds new URLs:
 * short links fetched from a shortening service, filled-in templates, and file URLs tagged with an
 * offline flag. getContentType builds on getFileNameFromUrl, and getEncodedFileNameFromUrl joins
 * that extension to the Utils.md5 hash of the URL to name cached files. isDomainListed and
 * isValidFileUrl act as gates. The first matches a URL's host against wildcard entries. The second
 * accepts only file URLs under the external repository path that exist on disk.
 */
package com.ec.zizera.util;

import android.net.Uri;
import android.os.PatternMatcher;
import android.support.annotation.NonNull;
import android.webkit.URLUtil;

import com.ec.zizera.internal.io.FileManager;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.NetworkManager;

import de.greenrobot.common.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class URLUtils {
    private static final String T_URL = "http://tinyurl.com/api-create.php?url=";

    /**
     * Returns an empty string, never null, when the URL has no host or parsing throws, so callers
     * can compare the result directly.
     */
    public static String getDomainName(String url){
        String domainName = "";
        try {
            Uri uri = Uri.parse(url);
            domainName = (uri.getHost() == null) ? "" : uri.getHost();
        } catch (Exception ex) {
            Logger.error("Error on getDomainName : ", ex);
        }
        return domainName;
    }

    /**
     * Unlike getDomainName, this yields null when there is no scheme or parsing fails.
     */
    public static String getScheme(String url){
        String scheme = null;
        try {
            Uri uri = Uri.parse(url);
            scheme = uri.getScheme();
        } catch (Exception ex) {
            Logger.error("Error on getDomainName : ", ex);
        }
        return scheme;
    }

    /**
     * Takes the text after the last dot of the file name, so "a/b/photo.final.jpg?x=1" gives
     * "jpg". A name with no dot, or whose only dot is first as in ".htaccess", is returned whole
     * because nPos must be above zero.
     */
    public static String getContentType(String url){
        String contentType;
        String fileName = getFileNameFromUrl(url);
        int nPos = fileName.lastIndexOf('.');

        if(nPos > 0) {
            contentType = fileName.substring(nPos+1);
        }else{
            contentType = fileName;
        }
        Logger.log("Content type = " + contentType);
        return contentType;
    }

    public static boolean isHttp(final String url) {
        return url.startsWith("http") || url.startsWith("https");
    }

    /**
     * Sends the encoded URL as a query parameter to the shortening service and joins every
     * response line into the result. This is blocking network I/O. On any error it logs and
     * returns the empty string or whatever was read so far.
     */
    public static String getTinyUrl(final String urlToShorten){
        String tinyURL = "";
        String url = T_URL + encode(urlToShorten);
        BufferedReader in = null;

        try{
            URL tinyUrl = new URL(url);

            in = new BufferedReader(new InputStreamReader(tinyUrl.openStream()));

            String inputLine;
            while((inputLine = in.readLine()) != null)
                tinyURL += inputLine;

            in.close();

        }catch(Exception e){Logger.error("Can not create an tinyurl link", e);}
        finally{
            // Closes the reader when an exception skipped the close inside the try.
            if (in != null) {
                try { in.close(); } catch (Exception ignored) {}
            }
        }

        return tinyURL;
    }

    public static String getFileNameFromUrl(String url) {
        String fileName = StringUtils.fastSplit(url,'/')[StringUtils.fastSplit(url,'/').length - 1];
        int startIndexQ = fileName.indexOf('?');
        // A '?' at index 0 is not cut, so a segment such as "?q=1" is kept as it is.
        if (startIndexQ > 0) {
            fileName = fileName.substring(0, startIndexQ);
        }

        if (fileName.contains("#")) {
            String[] files = StringUtils.fastSplit(fileName, '#');
            fileName = files[0];
        }
        return fileName;
    }

    /**
     * Uses the platform default charset, and returns the input unchanged if that charset name is
     * rejected.
     */
    public static String encode(String toEncode) {
        try {
            return URLEncoder.encode(toEncode, Charset.defaultCharset().name());
        } catch (UnsupportedEncodingException e) {
            return toEncode;
        }
    }


    public static final String getEncodedFileNameFromUrl(@NonNull String url){
        return Utils.md5(url) + "." + getContentType(url);
    }

    /**
     * Only valid http or https URLs can pass. A null or empty list admits every such URL;
     * otherwise the host must match some entry. Bad entries or unparsable URLs are logged and
     * rejected.
     */
    public static boolean isDomainListed(String url, JSONArray domains) {
        if (
                URLUtil.isValidUrl(url) &&
                        (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url))) {
            if (domains == null || domains.length() <= 0) {
                return true;
            } else {
                try {
                    URL oURL = new URL(url);
                    String host = oURL.getHost();

                    for (int i = 0; i < domains.length(); i++) {
                        // Turn a wildcard domain entry into a simple glob: literal dots, '*' as any sequence
                        String regex = domains.getString(i).replace(".", "\\.");
                        regex = regex.replace("*", ".*");
                        // In a simple glob '.' matches any character, "\." a literal dot, and ".*"
                        // any run, and the whole host must match: "*.example.com" becomes
                        // ".*\.example\.com", which accepts "cdn.example.com" but not
                        // "example.com".
                        if (new PatternMatcher(regex, PatternMatcher.PATTERN_SIMPLE_GLOB).match(host))
                            return true;
                    }
                } catch (Exception e) {
                    Logger.error("Exception", e);
                }
            }
        }

        return false;
    }

    public static String getUrlByPattern(String url, HashMap<String, String> replacements){
        for (Map.Entry<String, String> entry : replacements.entrySet()){
            url = url.replace("$"+entry.getKey()+"$", entry.getValue());
        }

        // Collapse repeated slashes, except the ones following the scheme
        if (url != null && !url.contains("$"))
            return (url.replaceAll("(?<!(http:|https:))[//]+", "/"));

        return "";
    }

    public static String appendAppOnlineParams(String url) {
        if (!NetworkManager.isNetworkAvailable() && URLUtil.isFileUrl(url) && !url.contains("_app_online")) {
            String hashTag = "";
            // The fragment is split off first so the parameter lands in the query and not after
            // '#'.
            if (url.contains("#")) {
                String[] urlSplit = StringUtils.fastSplit(url,'#');
                url = urlSplit[0];
                hashTag = "#" + urlSplit[1];
            }

            if (url.contains("?"))
                url += "&_app_online=false";
            else
                url += "?_app_online=false";

            url += hashTag;
        }


        return url;
    }

    /**
     * True only for a file URL whose path starts with the external repository path and names an
     * existing file. A query is dropped first, or else a fragment.
     */
    public static boolean isValidFileUrl(String url) {
        if(url == null || url.length() == 0)
            return false;
        if (URLUtil.isFileUrl(url)) {
            if (url.contains("?"))
                url = StringUtils.fastSplit(url, '?')[0];
            else if (url.contains("#"))
                url = StringUtils.fastSplit(url, '#')[0];

            final String FILE_PREFIX = "file://";
            String filePath = url.substring(FILE_PREFIX.length());
            if (filePath.startsWith(FileManager.getExternalRepositoryPath())) {
                File fileToCheck = new File(filePath);
                return fileToCheck.exists();
            }
        }

        return false;
    }
}
