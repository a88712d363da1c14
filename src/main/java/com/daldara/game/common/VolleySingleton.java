/*
 * Keeps one Volley RequestQueue and one ImageLoader in static fields for the whole process.
 * initialize creates the queue, and getRequestQueue returns it without a check, so it is null
 * until initialize has run. getImageLoader builds the loader lazily on that queue.
 */
package com.daldara.game.common;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * 进程内唯一的 Volley 请求队列与图片加载器
 */
public final class VolleySingleton {

    private static RequestQueue sRequestQueue;
    private static ImageLoader sImageLoader;

    private VolleySingleton() {
    }

    /**
     * 应用启动时调用一次；之后的调用沿用已有队列
     */
    public static synchronized void initialize(Application application) {
        // Later calls keep the first queue and ignore the Application they pass.
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(application);
        }
    }

    public static RequestQueue getRequestQueue() {
        // Not synchronized and not checked; callers get null before initialize.
        return sRequestQueue;
    }

    public static synchronized ImageLoader getImageLoader() {
        if (sImageLoader == null) {
            // LruCache's default sizeOf counts entries, so it holds at most 20 bitmaps whatever
            // their size.
            final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);
            // The queue reference is captured when the loader is first built, so the first call
            // must come after initialize.
            sImageLoader = new ImageLoader(sRequestQueue, new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return sImageLoader;
    }
}
