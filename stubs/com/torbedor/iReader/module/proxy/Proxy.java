package com.torbedor.iReader.module.proxy;

import android.os.Bundle;

import com.torbedor.iReader.module.idriver.Callback;

/** Stand-in for the module SDK's proxy base: a request bundle in, a reply through the callback. */
public class Proxy {
    /** No module is installed here, so every request is answered at once with an empty reply. */
    public void transact(Bundle bundle, Callback callback) {
        if (callback != null) {
            callback.onReply(new Bundle());
        }
    }
}
