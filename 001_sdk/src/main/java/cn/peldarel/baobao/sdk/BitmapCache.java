/*
 * Creates one process-wide LRU memory cache when the class loads and hands it out through a
 * singleton, so every user fills and clears the same cache.
 */
package cn.peldarel.baobao.sdk;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

/**
 * The memory cache that the image loader is configured with, an eighth of the heap.
 */
public class BitmapCache {

    private static final BitmapCache instance = new BitmapCache();

    /**
     * maxMemory is in bytes, so a 256 MB heap gives a limit of 33554432 bytes.
     */
    private final MemoryCache memoryCache = new LruMemoryCache((int) (Runtime.getRuntime().maxMemory() / 8));

    public static BitmapCache getInstance() {
        return instance;
    }

    public MemoryCache getMemoryCache() {
        return memoryCache;
    }
}
