package com.torbedor.iReader.JNI.parser;

public class SerialEpubChapterItem {
}
