package com.torbedor.iReader.JNI.parser;

/**
 * Stand-in for the native layout engine's catalog entry: one chapter of the book's catalog (its index, name and
 * level).
 */
public class ChapterItem {
    public int mId;
    public String mName;
    public int mLevel;

    public ChapterItem() {
    }

    public ChapterItem(int id, String name, int level) {
        mId = id;
        mName = name;
        mLevel = level;
    }

    /** The chapter's index in the book (0 for the first). */
    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
