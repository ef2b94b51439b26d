package com.torbedor.iReader.JNI.parser;

public class EBK3ChapterItem {
}
