/*
 * Keeps one process-wide loader, built on the application context, that decodes asset images on a
 * single background thread into an LRU cache of at most 64 drawables. A call either returns a
 * cached drawable at once or queues a decode. The decoded drawable is cached and then posted to
 * the main thread for the ThumbnailCallback to apply. A failed decode is dropped, and no callback
 * is made.
 */
package com.mivorio.dev703525.app757664;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads thumbnail drawables from the app's assets, decoding in the background and caching them.
 */
public final class ImageLoader {

    /**
     * LruCache's default sizeOf counts each entry as 1, so this is a count of drawables, not of
     * bytes.
     */
    private static final int CACHE_SIZE = 64;

    private static ImageLoader instance;

    private final Context context;
    private final LruCache<String, BitmapDrawable> cache = new LruCache<>(CACHE_SIZE);
    /**
     * A single thread means decodes run one at a time, in request order.
     */
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageLoader(Context context) {
        // The application context is kept so that the singleton does not hold on to the first
        // caller's activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    /**
     * Returns the cached drawable for the asset at once; otherwise returns null, decodes the asset
     * in the background and hands the drawable to the callback on the main thread.
     */
    public BitmapDrawable loadDrawable(final String assetPath, final ThumbnailCallback callback) {
        BitmapDrawable cached = cache.get(assetPath);
        if (cached != null) {
            return cached;
        }
        decoder.execute(new Runnable() {
            @Override
            public void run() {
                final BitmapDrawable drawable = decode(assetPath);
                if (drawable == null) {
                    return;
                }
                // The cache is filled on the decoder thread before the callback is posted, so a
                // later call may already find the drawable there.
                cache.put(assetPath, drawable);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDrawableLoaded(drawable);
                    }
                });
            }
        });
        return null;
    }

    private BitmapDrawable decode(String assetPath) {
        AssetManager assets = context.getAssets();
        try (InputStream in = assets.open(assetPath)) {
            return new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            return null;
        }
    }
}
