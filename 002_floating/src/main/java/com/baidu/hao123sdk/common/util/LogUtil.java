/*
 * Passes a tag and message straight to android.util.Log at debug level.
 */
package com.baidu.hao123sdk.common.util;

import android.util.Log;

public class LogUtil {

    public static void d(String tag, String text) {
        Log.d(tag, text);
    }
}
