package com.torbedor.iReader.JNI.engine;

public interface JNIDividePageCallback {
}
