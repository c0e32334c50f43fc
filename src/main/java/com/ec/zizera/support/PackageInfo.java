package com.ec.zizera.support;

/**
 * Cached lookup result for a third-party app: the key it is stored under, the installed
 * application id and whether it is installed.
 */
public class PackageInfo {

    private String packageName;
    private String applicationId;
    private boolean installed;

    /**
     * The application id starts as defaultName until a lookup sets it.
     */
    public PackageInfo(String packageName, String defaultName) {
        this.packageName = packageName;
        this.applicationId = defaultName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }
}
