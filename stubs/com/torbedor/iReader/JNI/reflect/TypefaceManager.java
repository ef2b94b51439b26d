package com.torbedor.iReader.JNI.reflect;

public class TypefaceManager {
}
