/*
 * Reports a failed image load with the cache key that was asked for.
 */
package com.torbedor.iReader.cache.base;

public class ErrorVolley {
    public final String mCacheKey;

    public ErrorVolley(String cacheKey) {
        mCacheKey = cacheKey;
    }
}
