/*
 * Holds one process-wide LRU cache of decoded asset drawables, keyed by path. load answers a hit
 * at once; on a miss it starts the supplied ImageLoadTask, which fills the cache later through
 * put.
 */
package com.mivorio.dev888258.app1048834;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * One per app: a memory cache of decoded assets, keyed by asset path, that starts a load on a
 * miss.
 */
public final class ImageLoader {

    private static ImageLoader instance;

    private final LruCache<String, BitmapDrawable> cache;

    private ImageLoader(Context context) {
        // An eighth of the app's memory class, counted in KiB.
        int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // The budget is in KiB: a memory class of 64 MB gives 64 * 1024 / 8 = 8192 KiB.
        cache = new LruCache<String, BitmapDrawable>(memoryClass * 1024 / 8) {
            @Override
            protected int sizeOf(String path, BitmapDrawable drawable) {
                // Each entry weighs its bitmap's bytes in KiB, the budget's unit; a 240 x 240
                // ARGB_8888 bitmap counts 240 * 240 * 4 / 1024 = 225.
                return drawable.getBitmap().getByteCount() / 1024;
            }
        };
    }

    public static synchronized ImageLoader getInstance(Context context) {
        // Keeps the application context so the singleton holds no activity; synchronized keeps two
        // threads from building two caches.
        if (instance == null) instance = new ImageLoader(context.getApplicationContext());
        return instance;
    }

    /** Returns the cached drawable, or runs the task in the background and returns null. */
    public BitmapDrawable load(String path, ImageLoadTask task) {
        BitmapDrawable drawable = cache.get(path);
        // Executed only on a miss; an AsyncTask runs once, so each call needs a fresh task.
        if (drawable == null) task.execute();
        return drawable;
    }

    void put(String path, BitmapDrawable drawable) {
        cache.put(path, drawable);
    }
}
