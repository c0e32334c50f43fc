/*
 * Groups shared constants: bundle and config file names, image version kinds, download status
 * codes, and preference and data-model keys.
 */
package com.ec.zizera.internal.configuration;

public interface ZConstants {

    /**
     * PACKAGE_NAME_PATTERN holds the same value as ZIZERA_APP_PACKAGE_FILENAME.
     */
    String PACKAGE_NAME_PATTERN = "app.zip";
    String REPOSITORY_FILENAME = "zizera-mobile-app.zip";
    String PACKAGE_CONFIG_FILENAME = "package.json";
    String MANIFEST_FILENAME = "manifest.json";
    String ZIZERA_CONFIG_FILENAME = "ZizeraConfig.json";
    String DATA_FILENAME = "index.json";
    String ZIZERA_APP_PACKAGE_FILENAME = "app.zip";
    String ZIZERA_APP_DELTA_PACKAGE_FILENAME = "delta-app.zip";

    String PAGE_VERSION = "page";
    String THUMB_VERSION = "thumb";
    /**
     * Success is 100 rather than 1, and failure is the only negative code.
     */
    int DOWNLOAD_STATUS_UNKNOWN = 0;
    int DOWNLOAD_STATUS_SUCCESS = 100;
    int DOWNLOAD_STATUS_FAILED = -1;
    String DOWNLOAD_STATUS = "app.download.status.";

    interface DataModel {
        String LOCALES = "locales";
        String REGIONS = "regions";

    }

    interface PreferenceKey {
        String IMAGE_PAGE_VERSION = "image_page_version";
        String IMAGE_THUMB_VERSION = "image_thumb_version";

    }
}
