package com.torbedor.iReader.JNI;

public class core {
}
