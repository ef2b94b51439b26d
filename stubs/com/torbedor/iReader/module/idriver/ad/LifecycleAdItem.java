package com.torbedor.iReader.module.idriver.ad;

import com.torbedor.iReader.JNI.ui.JNIAdItem;

/** Stand-in for the ad SDK's page ad item: an engine ad item that tells a listener when it shows and goes. */
public class LifecycleAdItem extends JNIAdItem {
    /** Told when the item's page is shown and when the item is destroyed. */
    public interface LifecycleListener {
        void onShow(JNIAdItem adItem);

        void onDestroy(JNIAdItem adItem);
    }

    private LifecycleListener mLifecycleListener;

    public void setLifecycleListener(LifecycleListener listener) {
        mLifecycleListener = listener;
    }

    @Override
    public void onShow() {
        if (mLifecycleListener != null) {
            mLifecycleListener.onShow(this);
        }
    }

    @Override
    public void onDestroy() {
        if (mLifecycleListener != null) {
            mLifecycleListener.onDestroy(this);
        }
    }
}
