/*
 * Shared image-loading constants: one set of display options that caches in memory and on disk,
 * the size used to build memory-cache keys, and four named styles.
 */
package cn.peldarel.baobao.sdk;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;

public class ImageConfig {
    /**
     * RGB_565 stores two bytes per pixel and no alpha, halving bitmap memory compared with
     * ARGB_8888.
     */
    public static final DisplayImageOptions DISPLAY_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisc(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    /**
     * PhotoClickListener builds its memory-cache lookup key from THUMB_SIZE, so changing this size
     * changes which cached bitmaps are found.
     */
    public static final ImageSize THUMB_SIZE = new ImageSize(640, 960);
    public static final ImageSize FULL_SIZE = new ImageSize(640, 960);

    public static ImageStyle WMID_STYLE = new ImageStyle(0, "!wmid", "!wmidss");
    public static ImageStyle WBIG_STYLE = new ImageStyle(1, "!wbig", "!wbigss");
    public static ImageStyle PSMALL_STYLE = new ImageStyle(3, "!psmall", "!sspsmall");
    public static ImageStyle WSMALL_STYLE = new ImageStyle(4, "!wsmall", "!sspsmall");
}
