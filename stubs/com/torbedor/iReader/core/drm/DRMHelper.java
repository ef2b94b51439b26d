package com.torbedor.iReader.core.drm;

import com.torbedor.iReader.JNI.core;

import v9.DrmResultCallback;

/**
 * Stand-in for the DRM time service of the native layout engine: it would fetch a trusted timestamp from the DRM
 * server. No such server is reachable here, so start() reports an error and the caller falls back to the device
 * clock (core.setPhoneCurtTime). getCurrentTime is the engine's clock: the device time moved by the offset of the
 * last trusted time set (core.setMemTime).
 */
public class DRMHelper {
    private DrmResultCallback mCallback;

    public void setCallback(DrmResultCallback callback) {
        mCallback = callback;
    }

    /** Asks for the trusted time; the answer comes on another thread. */
    public void start() {
        final DrmResultCallback callback = mCallback;
        if (callback == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onError("no DRM time server");
            }
        }, "DRMHelper").start();
    }

    /** The engine's current time in milliseconds. */
    public static long getCurrentTime() {
        return System.currentTimeMillis() + core.getTimeOffset();
    }
}
