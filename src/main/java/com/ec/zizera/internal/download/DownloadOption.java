/*
 * Four string constants naming download modes.
 */
package com.ec.zizera.internal.download;

public interface DownloadOption {

    String STREAMING = "streaming";

    String FULL_OFFLINE = "full_offline";

    String STREAMING_OFFLINE = "streaming_offline";

    String AUTO = "auto";

}
