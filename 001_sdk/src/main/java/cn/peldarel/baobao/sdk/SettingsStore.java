/*
 * Reads and writes string settings in one SharedPreferences file named bb_settings, opened in mode
 * 0, which is MODE_PRIVATE.
 */
package cn.peldarel.baobao.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsStore {
    private static String PREFS_NAME = "bb_settings";

    public static String getSetting(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(SettingsStore.PREFS_NAME, 0);
        // An unknown key returns an empty string, never null.
        return prefs.getString(key, "");
    }

    public static void putSetting(Context context, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences(SettingsStore.PREFS_NAME, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit writes synchronously and blocks the caller until the value is saved.
        editor.commit();
    }
}
