package lc;

import com.torbedor.iReader.read.Config.ConfigMgr;

/** The page margins of a reading layout, in inches. */
public class ReadLayout {
    public static final float MAX_PADDING_LR = 1.0f;
    public static final float MAX_PADDING_VERTICAL = 1.0f;

    public String name;
    public float paddingTop;
    public float paddingBottom;
    public float paddingLR;

    /**
     * The layout of that name (the default layout for an unknown name), for the screen direction (0 upright,
     * 1 sideways): a layout keeps one set of margins for both.
     */
    public static ReadLayout fromName(String name, int direction) {
        return ConfigMgr.getInstance().getLayout(name);
    }
}
