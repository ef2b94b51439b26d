package com.torbedor.iReader.idea.bean;

/** Where an idea on a highlight sits in the book (chapter and paragraph) and whether it is private. */
public class IdeaInfo {
    /** 1 private (only for oneself), 2 public. */
    public int noteType;
    /** 1-based chapter index, 0 while the idea has no place yet. */
    public int chapterId;
    public String chapterName;
    public int paragraphId;
    public int paragraphOffset;
    /** The id of the highlight the idea is written on. */
    public long notesId;
}
