package com.torbedor.iReader.widget;

public class ImageBlur {
}
