package lc;

import com.torbedor.iReader.read.Config.ConfigMgr;

/** The colours of a reading theme: background and text, and its background picture if it has one. */
public class StyleInfo {
    public String name;
    public int color;
    public int fontColor;
    public boolean hasImage;
    public String imagePath;

    /** The theme of that name (the first theme for an unknown name). */
    public static StyleInfo fromName(String name) {
        return ConfigMgr.getInstance().getTheme(name);
    }
}
