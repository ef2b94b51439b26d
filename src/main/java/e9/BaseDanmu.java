package e9;

import android.graphics.drawable.Drawable;

/** A bullet comment over a comic page: its text and type, and who wrote it (nickname, avatar address). */
public abstract class BaseDanmu {
    public String content;
    public int type;
    public String avatar;
    public String userNick;

    /** Turns content into the text shown. */
    public abstract void formatContent();

    /** The bubble behind the text, null for none. */
    public abstract Drawable getBackground();

    /** The text shown. */
    public abstract CharSequence getContent();
}
