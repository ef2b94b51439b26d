package lc;

import com.torbedor.iReader.read.Config.ConfigMgr;

/** The spacing of a reading style, in multiples of the line height. */
public class ReadStyle {
    public static final float MAX_LINE_SPACE = 1.5f;
    public static final float MAX_SECT_SPACE = 3.0f;

    public String name;
    public float lineSpace;
    public float sectSpace;

    /** The style of that name (the default style for an unknown name). */
    public static ReadStyle fromName(String name) {
        return ConfigMgr.getInstance().getStyle(name);
    }
}
