package com.torbedor.iReader.JNI.ui;

import java.util.List;

/**
 * Stand-in for the native layout engine's keyword source: the keywords of a chapter that the engine marks on its
 * pages while the keyword mode is on.
 */
public interface JNIChapterGraphKeywordCallback {
    List<String> loadChapterGraphKeyword(int chapIndex);
}
