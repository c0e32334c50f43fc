package com.ec.zizera.util;

import android.app.Activity;

public class ThemeUtils {

    public enum THEME {
        THEME_DEFAULT,    //0
        THEME_WHITE,     //1
        THEME_BLUE,      //2
    }

    private static THEME mTheme = THEME.THEME_DEFAULT;

    /**
     * Store the theme to use and finish the Activity.
     */
    public static void changeToTheme(Activity activity, THEME theme) {
        // Held in a static field, so the choice lasts only while the process lives. It takes
        // effect when a new activity calls onActivityCreateSetTheme.
        mTheme = theme;
        activity.finish();
    }

    /**
     * Hook for applying the stored theme to the activity; no theme currently changes anything.
     */
    public static void onActivityCreateSetTheme(Activity activity) {
        switch (mTheme) {
            default:
                break;
        }
    }
}
