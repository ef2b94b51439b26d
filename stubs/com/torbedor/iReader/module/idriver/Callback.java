package com.torbedor.iReader.module.idriver;

import android.os.Bundle;

/** Stand-in for the ad SDK's reply callback: the SDK answers a request with a bundle. */
public interface Callback {
    void onReply(Bundle bundle, Object... args);
}
