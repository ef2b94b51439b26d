package com.torbedor.iReader.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpChannel;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ee.BitmapUtil;

/**
 * Loads images: from the memory cache by key, else from a file at the key's path, else from the address on a
 * worker thread (kept as the file at the key when the key is a path); the bitmap is decoded (scaled down towards
 * the asked size) and handed over on the main thread, to the listener if there is one.
 */
public class VolleyLoader {
    private static final VolleyLoader INSTANCE = new VolleyLoader();

    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private final ExecutorService mWorkers = Executors.newFixedThreadPool(3);

    public static VolleyLoader getInstance() {
        return INSTANCE;
    }

    public void get(String url, String key, ImageListener listener) {
        get(url, key, listener, 0, 0);
    }

    public void get(final String url, final String key, final ImageListener listener, final int width, final int height) {
        Bitmap cached = getCachedBitmap(key, width, height);
        if (!BitmapUtil.isEmpty(cached)) {
            if (listener != null) {
                listener.onResponse(new ImageContainer(cached, key), true);
            }
            return;
        }
        mWorkers.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    byte[] data = HttpChannel.fetch(url, null);
                    bitmap = decode(data, null, width, height);
                    if (bitmap != null && key != null && key.startsWith("/")) {
                        FILE.writeFile(data, key);
                    }
                } catch (Exception e) {
                    LOG.E("VolleyLoader", url + ": " + e);
                }
                final Bitmap result = bitmap;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null && key != null) {
                            mCache.put(key, result);
                        }
                        if (listener == null) {
                            return;
                        }
                        if (result == null) {
                            listener.onErrorResponse(new ErrorVolley(key));
                        } else {
                            listener.onResponse(new ImageContainer(result, key), false);
                        }
                    }
                });
            }
        });
    }

    /** A drawable resource as a bitmap (a bitmap resource decoded as it is, keeping a nine-patch; else drawn at its own size), kept in the cache. */
    public Bitmap get(Context context, int resId) {
        String key = "res:" + resId;
        Bitmap bitmap = mCache.get(key);
        if (BitmapUtil.isEmpty(bitmap)) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            if (bitmap == null) {
                Drawable drawable = context.getResources().getDrawable(resId);
                bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()),
                        Bitmap.Config.ARGB_8888);
                drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                drawable.draw(new Canvas(bitmap));
            }
            mCache.put(key, bitmap);
        }
        return bitmap;
    }

    /** The bitmap of the key (cached, or the file at that path) now, null when there is none. */
    public Bitmap get(Context context, String key) {
        return getCachedBitmap(key);
    }


    /** Whether the cache holds the bitmap (others may draw it). */
    public boolean isCached(Bitmap bitmap) {
        return mCache.snapshot().containsValue(bitmap);
    }

    public Bitmap getCachedBitmap(String key) {
        return getCachedBitmap(key, 0, 0);
    }

    public Bitmap getCachedBitmap(String key, int width, int height) {
        Bitmap bitmap = key == null ? null : mCache.get(key);
        if (BitmapUtil.isEmpty(bitmap) && key != null && new File(key).isFile()) {
            bitmap = decode(null, key, width, height);
            if (bitmap != null) {
                mCache.put(key, bitmap);
            }
        }
        return bitmap;
    }

    /** Decodes bytes or a file, halving the size while it stays at least width x height. */
    private static Bitmap decode(byte[] data, String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(data, path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (width > 0 && height > 0 && options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        return decode(data, path, options);
    }

    private static Bitmap decode(byte[] data, String path, BitmapFactory.Options options) {
        return data != null ? BitmapFactory.decodeByteArray(data, 0, data.length, options) : BitmapFactory.decodeFile(path, options);
    }
}
