package com.torbedor.iReader.JNI.ui;

/**
 * Stand-in for the native layout engine's chapter-token loader. Plain text needs no token, so the engine asks
 * its loader for nothing.
 */
public interface JNITokenLoader {
}
