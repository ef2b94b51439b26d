package com.torbedor.iReader.JNI.controler;

public class PageView {
}
