/*
 * Holds the event names passed to ZizeraApp.Events and a set of process-wide flags.
 * BootstrapActivity and DemoActivity listen to APP_ERROR, and DemoActivity sets isDialogShown
 * around its subscribe dialog.
 */
package com.ec.zizera.app;

public class Constants {

    public static final String APP_UPDATES = "app.updates";
    public static final String APP_ERROR = "app.error";
    public static final String APP_UPDATE_COMPLETED = "app.update.completed";
    public static final String APP_UPDATE_PROGRESS = "app.update.progress";
    public static final String APP_UPDATE_CHECK = "app.update.check";
    public static final String APP_UPDATE_FAILED = "app.update.failed";
    public static final String APP_UPDATE_APPLY = "app.update.apply";
    public static final String APP_UPDATE_CANCEL = "app.update.cancel";
    public static final String APP_PAGE_REFRESH = "app.page.refresh";
    /**
     * Plain static fields, so one value is shared by the whole process and each starts as false.
     */
    public static boolean isDialogShown;
    public static boolean isCMStarted;
    public static boolean isCMDialogShown;
    public static boolean isErrorDialogShown;

}
