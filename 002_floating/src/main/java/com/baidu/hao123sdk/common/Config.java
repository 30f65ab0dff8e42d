/*
 * Keeps the screen's short side, long side and density from the application's display metrics, so
 * placement code can read them statically without a context. SCREEN_ORIENTATION_WIDTH picks the
 * side matching the current orientation. Until init runs, the sizes stay 0 and the density 1.
 */
package com.baidu.hao123sdk.common;

import android.app.Application;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Screen size and density of the device, kept by init for the floating icon.
 */
public class Config {

    private static Application sApplication;
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;
    public static float DENSITY = 1f;

    public static void init(Application application) {
        sApplication = application;
        DisplayMetrics dm = application.getResources().getDisplayMetrics();
        // Stored by side, not by orientation: 1080×1920 and 1920×1080 both give SCREEN_WIDTH 1080
        // and SCREEN_HEIGHT 1920.
        SCREEN_WIDTH = Math.min(dm.widthPixels, dm.heightPixels);
        SCREEN_HEIGHT = Math.max(dm.widthPixels, dm.heightPixels);
        DENSITY = dm.density;
    }

    /**
     * The screen width in the current orientation: the long side in landscape, else the short one.
     */
    public static int SCREEN_ORIENTATION_WIDTH() {
        // The orientation is read on every call, so a rotation after init is followed; without
        // init this returns SCREEN_WIDTH, which is 0.
        if (sApplication != null && sApplication.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            return SCREEN_HEIGHT;
        }
        return SCREEN_WIDTH;
    }
}
