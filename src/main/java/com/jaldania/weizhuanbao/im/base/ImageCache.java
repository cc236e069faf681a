package com.jaldania.weizhuanbao.im.base;

import android.graphics.Bitmap;
import android.util.LruCache;

/** 图片内存缓存 */
public class ImageCache {

    private static final ImageCache instance = new ImageCache();

    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(32);

    public static ImageCache getInstance() {
        return instance;
    }

    public void cacheToMemory(String path, Bitmap bitmap) {
        if (path != null && bitmap != null) {
            cache.put(path, bitmap);
        }
    }

    public Bitmap getFromMemory(String path) {
        return path == null ? null : cache.get(path);
    }
}
