package com.torbedor.iReader.JNI.runtime;

import com.torbedor.iReader.idea.bean.LocalIdeaBean;

/**
 * Stand-in for the native layout engine's highlight item: a passage the reader marked (positionS to positionE,
 * engine positions), its colour and kind. The engine keeps the items it is given (LayoutCore.addHighlightItem)
 * and draws them on their pages.
 */
public class BookHighLight extends LocalIdeaBean {
    /** Drawn as a coloured band behind the text. */
    public static final int TYPE_BACKGROUND = 0;
    /** Drawn as a line under the text. */
    public static final int TYPE_UNDERLINE = 1;

    public int color;
    public boolean hasRemark;
    public int type = TYPE_BACKGROUND;

    public BookHighLight() {
    }

    public int getType() {
        return type;
    }
}
