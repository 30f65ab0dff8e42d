/*
 * Static entry points that set up the shared Config and turn the floating window on or off. The
 * on/off choice is saved as "open" or "close" in a private settings store. openFloating starts an
 * explicitly named service in another package only when the stored value is "open", and
 * closedFloating saves "close" and stops that same service.
 */
package com.baidu.hao123sdk.module.floating;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.hao123sdk.common.Config;
import com.baidu.hao123sdk.common.db.Shared;
import com.baidu.hao123sdk.common.util.LogUtil;

/**
 * 宿主管理浮动窗口的入口类
 *
 */
public class FloatingManager {
    
    private static final String TAG = "FloatingManager";
    public static final String SHORTCUT_ACTION_KEY = "shortcut_action_key";
    public static final String SHORTCUT_ACTION_VALUE = "shortcut_action_value";
    private static final String HAO123_PACKAGENAME = "com.baidu.hao123";

    private static final int HAO123_VERSIONCODE = 66;

    public FloatingManager(Context context) {
    }
    
    public static void init(Application application) {
        Config.init(application);
    }
    
    /**
     * 保存开启设置并打开悬浮窗
     * @param context
     */
    public static void openFloating(Context context) {
        Shared.getInstance(context).putString("settings", Shared.SHARED_MODE_PRIVATE, "setting_floating", "open"); // 设置
        openFloating(context, false);
    }
    
    /**
     * An empty store reads as "open", so the service starts until closedFloating has run. The
     * shortcut flag only adds an extra to the intent, and any exception, including a failed
     * service start, is printed and swallowed.
     */
    public static void openFloating(Context context, boolean isShortcutOpen) {
        try {
            String floatingState = Shared.getInstance(context).getString("settings", Shared.SHARED_MODE_PRIVATE, "setting_floating", "open");// 设置
            LogUtil.d(TAG, "floating state:" + floatingState);
            if (TextUtils.isEmpty(floatingState) || !floatingState.equals("open")) {
                return;
            }
            Intent intent = new Intent("com.baidu.hao123.floatingservice");
            intent.setComponent(new ComponentName("com.baidu.tieba",
                    "com.baidu.tieba.hao123.TiebaFloatingService"));
            if (isShortcutOpen) {
                intent.putExtra(SHORTCUT_ACTION_KEY, SHORTCUT_ACTION_VALUE);
            }
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The closed state is saved before stopping, so later openFloating(context, flag) calls return
     * early until openFloating(context) saves "open" again.
     */
    public static void closedFloating(Context context) {
        Shared.getInstance(context).putString("settings", Shared.SHARED_MODE_PRIVATE, "setting_floating", "close"); // 设置
        Intent intent = new Intent("com.baidu.hao123.floatingservice");
        intent.setComponent(new ComponentName("com.baidu.tieba",
                "com.baidu.tieba.hao123.TiebaFloatingService"));
        context.stopService(intent);
    }
}
