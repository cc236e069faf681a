/*
 * Single shared image loader with an in-memory LRU of up to 32 bitmaps keyed by path or URL.
 * loadInto serves hits at once. On a miss it decodes on the given worker and posts the result back
 * to the view, using the view tag to skip results for a view rebound to another key.
 */
package com.jaldania.weizhuanbao.im.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import com.jaldania.weizhuanbao.im.utils.HttpBot;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;

/** 图片内存缓存 */
public class ImageCache {

    private static final ImageCache instance = new ImageCache();

    /**
     * No sizeOf override, so each bitmap counts as one entry whatever its size.
     */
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

    /**
     * 把 key（http 地址经 HttpBot.route 下载，否则为本地文件）的图片设到 iv 上：内存中有就直接设置，
     * 否则在 worker 中取图、缓存，取到且 iv 仍对应 key 时再设置
     */
    public void loadInto(final ImageView iv, final String key, ExecutorService worker) {
        // Tagging before any return marks the view as wanting this key, so older pending loads for
        // the same view see a mismatch and leave it alone.
        iv.setTag(key);
        Bitmap cached = getFromMemory(key);
        if (cached != null) {
            iv.setImageBitmap(cached);
            return;
        }
        // With no key or a shut-down worker the view keeps whatever image it already had.
        if (key == null || key.isEmpty() || worker.isShutdown()) {
            return;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                if (key.startsWith("http")) {
                    try (InputStream in = new URL(HttpBot.route(key)).openStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    bitmap = BitmapFactory.decodeFile(key);
                }
                // A failed load is not cached, because cacheToMemory ignores null, so the next
                // call tries again.
                cacheToMemory(key, bitmap);
                final Bitmap shown = bitmap;
                iv.post(new Runnable() {
                    @Override
                    public void run() {
                        if (shown != null && key.equals(iv.getTag())) {
                            iv.setImageBitmap(shown);
                        }
                    }
                });
            }
        });
    }
}
