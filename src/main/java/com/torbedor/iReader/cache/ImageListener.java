package com.torbedor.iReader.cache;

import com.torbedor.iReader.cache.base.ErrorVolley;

/** Answer of {@link VolleyLoader#get}, on the main thread. */
public interface ImageListener {
    void onResponse(ImageContainer container, boolean isImmediate);

    void onErrorResponse(ErrorVolley error);
}
