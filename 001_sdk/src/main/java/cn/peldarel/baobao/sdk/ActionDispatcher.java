/*
 * Tracks one font file kept under a fixed name in FileUtils' folder through a shared singleton.
 * The file's presence is the only state, so hasFont, getFontName and clear all check the disk on
 * every call.
 */
package cn.peldarel.baobao.sdk;

import java.io.File;

import cn.peldarel.baobao.sdk.util.FileUtils;

/**
 * The custom font that DefaultFontRunnable saves in FileUtils' folder.
 */
public class ActionDispatcher {

    static final String FONT_FILE = "default.jpg";

    private static final ActionDispatcher instance = new ActionDispatcher();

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
        File file = FileUtils.getFile(FONT_FILE);
        // Also null when there is no usable folder, because getFile then returns null, so hasFont
        // reports false both with no folder and with no file.
        return file != null && file.exists() ? FONT_FILE : null;
    }

    public void onFontDownloaded() {
        Logger.logInfo("ActionDispatcher", "onFontDownloaded", "font: " + getFontName());
    }

    public void clear() {
        File file = FileUtils.getFile(FONT_FILE);
        if (file != null) {
            // The delete result is ignored, so clearing when no font exists does nothing.
            file.delete();
        }
    }
}
