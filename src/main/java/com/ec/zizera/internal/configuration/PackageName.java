/*
 * Lists apps by a default Android package name, a '|'-joined string of accepted package names and
 * an optional region restriction. toString returns the default package name, so a constant can
 * stand in wherever its package string is printed or concatenated.
 */
package com.ec.zizera.internal.configuration;

public enum PackageName {

    FACEBOOK("com.facebook.katana", "com.facebook.katana|com.facebook.composer"),
    FACEBOOKMESSENGER("com.facebook.orca", "com.facebook.orca"),
    TWITTER("com.twitter.android", "com.twitter"),
    INSTAGRAM("com.instagram.android", "com.instagram"),
    LINKEDIN("com.linkedin.android", "com.linkedin"),
    PINTEREST("com.pinterest", "com.pinterest"),
    WHATSAPP("com.whatsapp", "com.whatsapp"),
    GOOGLEPLUS("com.google.android.apps.plus", "com.google.android.apps.plus"),
    EMAIL("com.google.android.gm", "com.google.android.gm|com.google.android.gmail"),
    /**
     * Only entries built with the three-argument constructor carry a region tag.
     */
    VKONTAKTE("com.vkontakte.android", "com.vkontakte.android", "RUSSIA"),
    ODNOKLASSNIKI("ru.ok.android", "ru.ok.android", "RUSSIA"),
    SINAWEIBO("com.sina.weibo", "com.sina.weibo", "CHINA"),
    KAIXINREPASTE("com.kaixin001.activity", "com.kaixin001.activity", "CHINA"),
    WECHAT("com.tencent.mm", "com.tencent.mm"),
    QZONE("com.qzone", "com.qzone"),
    QQ("com.tencent.qqlite", "com.tencent.qqlite"),
    YOUTUBE("com.google.android.youtube", "com.google.android.youtube");

    private String defaultPackageName;
    private String possiblePackages;
    private String restrictOption;

    /**
     * Sets restrictOption to "" rather than null, so getRestrictOption never returns null for any
     * constant.
     */
    PackageName(String packageName, String possiblePackageNames) {
        defaultPackageName = packageName;
        possiblePackages = possiblePackageNames;
        restrictOption = "";
    }

    PackageName(String packageName, String possiblePackageNames, String options) {
        defaultPackageName = packageName;
        possiblePackages = possiblePackageNames;
        restrictOption = options;
    }

    /**
     * Returned unsplit. For example, FACEBOOK yields "com.facebook.katana|com.facebook.composer",
     * and callers must split on '|' to get each name.
     */
    public String getPossiblePackages() {
        return possiblePackages;
    }

    public String getDefaultPackageName() {
        return defaultPackageName;
    }

    public String getRestrictOption() {
        return restrictOption;
    }

    @Override
    public String toString() {
        return defaultPackageName;
    }
}
