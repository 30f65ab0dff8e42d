/*
 * Reads and writes single string settings in named SharedPreferences files through the application
 * context, so the passed context is not held. Every getInstance builds a new object, and putString
 * uses commit, so the value is written when it returns.
 */
package com.baidu.hao123sdk.common.db;

import android.content.Context;

/**
 * Settings kept in SharedPreferences files.
 */
public class Shared {

    public static final int SHARED_MODE_PRIVATE = Context.MODE_PRIVATE;

    private final Context mContext;

    private Shared(Context context) {
        mContext = context.getApplicationContext();
    }

    public static Shared getInstance(Context context) {
        return new Shared(context);
    }

    public void putString(String file, int mode, String key, String value) {
        mContext.getSharedPreferences(file, mode).edit().putString(key, value).commit();
    }

    public String getString(String file, int mode, String key, String defValue) {
        return mContext.getSharedPreferences(file, mode).getString(key, defValue);
    }
}
