package com.torbedor.iReader.JNI.ui;

public interface JNITokenLoader {
}
