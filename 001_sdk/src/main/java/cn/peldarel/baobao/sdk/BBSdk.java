/*
 * Static entry point of the SDK. `init` stores the `BBConfig` that the editor screen later reads
 * through `getConfig`, and `startMatchImage` opens `MatcherActivity` for a result. The other
 * methods are standalone helpers: they look for the companion client app and launch it, clear the
 * stored font through `ActionDispatcher`, and clear the image caches. Call `init` before
 * `startMatchImage`, or the editor runs with a default `BBConfig`.
 */
package cn.peldarel.baobao.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import cn.peldarel.baobao.sdk.util.FileUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 宝宝图编辑SDK入口
 * 
 *<br/>使用方法:
 *<br/>
 *<br/>1) 初始化配置 BBSdk.init(BBConfig config)
 *<br/>2) 调用startMatchImage()
 */
public class BBSdk {

    public static final String KEY_BITMAP = "key_bitmap";

    public static final String KEY_BITMAPPATH = "key_bitmap_path";

    public static final String KEY_CONTENT = "key_content";

    public static final String SAVE_FILE_PREFIX = "bb_img_";

    /**
     * Starts as a default instance so `getConfig` never returns null, even when `init` is never
     * called.
     */
    private static BBConfig config = new BBConfig();

    /**
     * 获取点击下载按钮后跳转的地址
     */
    public static String getJumpUrl() {
        return "http://www.sdk-host.example/";
    }

    static BBConfig getConfig() {
        return config;
    }

    /**
     * 判断宝宝客户端是否已经安装
     * @param context
     * @return
     */
    public static boolean checkHasInstalled(Context context) {
        // Scans every installed package for the client's package name and returns at the first
        // match. A null list or any exception from the package manager gives false.
        boolean rst = false;
        try {
            // 获取所有安装的应用
            List<PackageInfo> list = context.getPackageManager().getInstalledPackages(0);
            if (list == null) {
                return rst;
            }
            for (int i = 0; i < list.size(); i++) {
                PackageInfo info = list.get(i);
                if ("cn.peldarel.baobao".equals(info.packageName)) {
                    rst = true;
                    return rst;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rst;
    }

    /**
     * 清除所有字体
     */
    public static void clearFont() {
        ActionDispatcher.getInstance().clear();
    }

    /**
     * 清除已缓存图片
     */
    public static void clearImage() {
        try {
            // The loader's disk cache is touched only once it has been initialised, as
            // `MatcherActivity.initImageLoader` does. The "cache" folder, which also backs that
            // disk cache, is cleared either way.
            if (ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().clearDiscCache();
            }
            FileUtils.clear(null, "cache");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动宝宝客户端
     * @param context
     * @return
     */
    public static boolean launchBaobao(Context context) {
        boolean rst = false;
        // The installed check runs first. Starting the client's main tab activity can still fail,
        // for example if that activity is missing, and then false is returned.
        if (checkHasInstalled(context)) {
            try {
                ComponentName cn = new ComponentName("cn.peldarel.baobao",
                        "cn.peldarel.baobao.launcher.MainTabActivity");
                Intent it = new Intent();
                it.setComponent(cn);
                context.startActivity(it);
                rst = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return rst;
    }

    /**
     * 初始化SDK配置,参见{@link BBConfig}
     * @param config
     */
    public static void init(BBConfig config) {
        // A null config is ignored and the previous one stays. The default folder is passed to
        // `FileUtils` only when set, so a later `FileUtils.getFile` call resolves names under it.
        if (config != null) {
            BBSdk.config = config;
            if (BBSdk.config.mDefaultFolder != null) {
                FileUtils.setDefaultFolder(BBSdk.config.mDefaultFolder);
            }
        }
    }

    private BBSdk() {

    }

    /**
     * 启动编辑界面
     * @param context
     * @param content 标题
     * @param requestCode
     */
    public static void startMatchImage(Context context, String content, int requestCode) {
        MatcherActivity.startForResult(context, content, requestCode);
    }
}
