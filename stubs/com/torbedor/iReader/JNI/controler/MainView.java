package com.torbedor.iReader.JNI.controler;

public class MainView {
}
