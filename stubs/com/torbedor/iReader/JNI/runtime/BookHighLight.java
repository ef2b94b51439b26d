package com.torbedor.iReader.JNI.runtime;

public class BookHighLight {
}
