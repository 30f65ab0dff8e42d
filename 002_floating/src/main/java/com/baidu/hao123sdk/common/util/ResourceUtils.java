/*
 * Turns resource names into ids of type layout, id, drawable or anim through
 * Resources.getIdentifier, searching only the calling context's own package. An unknown name gives
 * 0, which callers must check before using it as an id.
 */
package com.baidu.hao123sdk.common.util;

import android.content.Context;

/**
 * Resource ids looked up by name in the app's own package.
 */
public class ResourceUtils {

    public static int getLayoutID(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getID(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getDrawableID(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getAnimID(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
