package com.torbedor.iReader.idea.bean;

import wa.IdeaBean;

/**
 * One's own idea, kept on this device: a highlight with a remark (BookHighLight) or a note on a page
 * (PercentIdeaBean). positionS and positionE are engine positions of the passage.
 */
public class LocalIdeaBean extends IdeaBean {
    /** The row id in its store, -1 before it is stored. */
    public long id = -1;
    public long bookId;
    public String positionS;
    public String positionE;
    /** When the idea was last written (ms). */
    public long style;
    /** Chapter, paragraph and privacy of an idea on a highlight. */
    public IdeaInfo mIdea = new IdeaInfo();

    @Override
    public boolean isOrthersIdea() {
        return false;
    }

    @Override
    public boolean isPrivate() {
        return mIdea != null && mIdea.noteType == 1;
    }

    @Override
    public String getId() {
        return String.valueOf(id);
    }

    @Override
    public double getGroupId() {
        return mIdea == null ? -1 : mIdea.paragraphId;
    }
}
