/*
 * Returns the application context's window manager whatever context is passed, so the service that
 * adds the icon window and the one that removes it use the same manager.
 */
package com.baidu.hao123sdk.module.floating;

import android.content.Context;
import android.view.WindowManager;

public class FloatWindowManager {

    /**
     * The application's window manager, which holds the floating icon's window.
     */
    public static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }
}
