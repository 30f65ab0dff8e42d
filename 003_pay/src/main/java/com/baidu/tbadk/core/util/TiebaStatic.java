/*
 * Writes one info-level line per payment step to the Android log under the tag pay.
 */
package com.baidu.tbadk.core.util;

import android.util.Log;

public class TiebaStatic {

    /**
     * Logs one step of a payment: the server's error text and code, the step and its details.
     */
    public static void payLog(String errorString, int errorCode, String step, String detail) {
        Log.i("pay", step + " error_code: " + errorCode + " error_msg: " + errorString + " " + detail);
    }
}
