/*
 * Pairs a loaded bitmap with the cache key it was asked for, as handed to image listeners.
 */
package com.torbedor.iReader.cache;

import android.graphics.Bitmap;

public class ImageContainer {
    public final Bitmap mBitmap;
    public final String mCacheKey;

    public ImageContainer(Bitmap bitmap, String cacheKey) {
        mBitmap = bitmap;
        mCacheKey = cacheKey;
    }
}
