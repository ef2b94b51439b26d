package dimen;

import com.torbedor.iReader.tools.Util;

public class Dimens {
    /** The emoticon panel's height where it can't take the keyboard's. */
    public static int emotPanelHeight = Util.dipToPixel2(240);
}
