package cn.peldarel.baobao.sdk;

import java.io.File;

import cn.peldarel.baobao.sdk.util.FileUtils;

/**
 * Keeps the custom font that DefaultFontRunnable saves in FileUtils' folder.
 */
public class ActionDispatcher {

    static final String FONT_FILE = "default.jpg";

    private static final ActionDispatcher instance = new ActionDispatcher();

    private String fontName = null;

    public static ActionDispatcher getInstance() {
        return instance;
    }

    public boolean hasFont() {
        return getFontName() != null;
    }

    /**
     * The font's file name in FileUtils' folder, or null while none has been downloaded.
     */
    public String getFontName() {
        if (fontName == null) {
            File file = FileUtils.getFile(FONT_FILE);
            if (file != null && file.exists()) {
                fontName = FONT_FILE;
            }
        }
        return fontName;
    }

    public void onFontDownloaded() {
        fontName = null;
        Logger.logInfo("ActionDispatcher", "onFontDownloaded", "font: " + getFontName());
    }

    public void clear() {
        File file = FileUtils.getFile(FONT_FILE);
        if (file != null) {
            file.delete();
        }
        fontName = null;
    }
}
