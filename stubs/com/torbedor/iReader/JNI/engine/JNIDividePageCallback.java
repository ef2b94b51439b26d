package com.torbedor.iReader.JNI.engine;

/**
 * Stand-in for the native layout engine's page-division listener: division of the whole book into pages starts,
 * advances (a percentage) and ends.
 */
public interface JNIDividePageCallback {
    void onStart();

    void onEnd();

    void onChange(int pRatio);
}
