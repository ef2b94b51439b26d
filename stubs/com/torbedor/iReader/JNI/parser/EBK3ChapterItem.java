package com.torbedor.iReader.JNI.parser;

/**
 * Stand-in for the native layout engine's catalog entry of an online (chapter-by-chapter) book: the chapter's
 * word count, edit version and whether it was deleted.
 */
public class EBK3ChapterItem extends ChapterItem {
    public int mWordCount;
    public int mEditVersion;
    public boolean mDeleted;

    /** The chapter's number in the online catalog. */
    public int getChapIndex() {
        return mId;
    }

    public int getEditVersion() {
        return mEditVersion;
    }

    public boolean isDeleted() {
        return mDeleted;
    }
}
