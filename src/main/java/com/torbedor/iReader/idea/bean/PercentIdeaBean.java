package com.torbedor.iReader.idea.bean;

/** An idea written on a page rather than on a selection: it sits at a percent of its chapter. */
public class PercentIdeaBean extends LocalIdeaBean {
    /** Where in the chapter the page ends, 0 to 1. */
    public float percent;
    /** 1-based chapter index. */
    public int chapterId;
    public String chapterName;
    /** 1 private (only for oneself), 2 public. */
    public int noteType;

    @Override
    public boolean isPrivate() {
        return noteType == 1;
    }

    @Override
    public boolean isPercent() {
        return true;
    }

    @Override
    public double getGroupId() {
        return percent;
    }
}
