package com.torbedor.iReader.JNI.engine;

public class ZLError {
}
