/*
 * Static file helpers tied to one folder held in a static field. setDefaultFolder stores the path,
 * and every other call goes through getFile, which creates the folder on first use and returns
 * null when that is impossible. saveBytes, renameFile and clear build on getFile and report
 * failure through their return values rather than exceptions.
 */
package cn.peldarel.baobao.sdk.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files of the SDK, all in the folder that BBSdk.init sets. Without a folder nothing is stored.
 */
public class FileUtils {

    private static File defaultFolder = null;

    public static void setDefaultFolder(String folder) {
        // Only the path is stored here; the directory is created later by isStorageAvailable.
        defaultFolder = new File(folder);
    }

    public static boolean isStorageAvailable() {
        // mkdirs runs only when the path is not yet a directory, and a path that exists as a plain
        // file fails both checks.
        return defaultFolder != null && (defaultFolder.isDirectory() || defaultFolder.mkdirs());
    }

    /**
     * The file of that name in the folder, or null when there is no usable folder.
     */
    public static File getFile(String name) {
        return isStorageAvailable() ? new File(defaultFolder, name) : null;
    }

    public static boolean saveBytes(String name, byte[] bytes) {
        File file = getFile(name);
        if (file == null || bytes == null) {
            return false;
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            // A failed write leaves no half-written file behind.
            file.delete();
            return false;
        }
    }

    public static boolean renameFile(String from, String to) {
        File source = getFile(from);
        File target = getFile(to);
        if (source == null || !source.exists()) {
            return false;
        }
        // The existing target is deleted first so the rename can replace it; target cannot be null
        // here, because a non-null source proves the folder is usable.
        target.delete();
        return source.renameTo(target);
    }

    /**
     * Empties the folder name inside folder, or inside the default folder when folder is null.
     */
    public static void clear(String folder, String name) {
        // When folder is given, the path is used as is and no default folder is needed; the named
        // directory itself is kept, and only its contents are deleted.
        File dir = folder == null ? getFile(name) : new File(folder, name);
        if (dir != null) {
            deleteContents(dir);
        }
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Recursing first empties a subfolder so that its delete can succeed; for a plain
                // file listFiles returns null, which ends the recursion.
                deleteContents(file);
                file.delete();
            }
        }
    }
}
