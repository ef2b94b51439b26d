package com.torbedor.iReader.JNI.parser;

/**
 * Stand-in for the native layout engine's catalog entry of a serialized EPUB: besides an online chapter's data, the
 * chapter's files with their word counts and sizes (each list ';'-separated).
 */
public class SerialEpubChapterItem extends EBK3ChapterItem {
    public String mChapFiles;
    public String mChapWords;
    public String mChapSizes;
}
