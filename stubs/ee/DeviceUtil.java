package ee;

/** Stand-in for the device's notch information: this device's status bar covers no content and no notch narrows its sides. */
public class DeviceUtil {
    public static boolean needTopOffset;
    /** The width a notch takes from the side of the screen, in pixels. */
    public static int xFloat;
    /** How far (px) content moves down below a notch at the top. */
    public static int topOffset;

    public static boolean needsTopOffset() {
        return needTopOffset;
    }

    /** Whether a notch at the side needs the content moved in. */
    public static boolean needLeftPadding() {
        return xFloat > 0;
    }

    public static int getLeftPadding() {
        return xFloat;
    }

    /** The insets (left, top, right, bottom, px) that keep content off the notch. */
    public static int[] getSafeInsets() {
        return new int[]{xFloat, needTopOffset ? topOffset : 0, 0, 0};
    }



    /** The offsets (px) that a notch takes from the screen's left and right side: none here. */
    public static int[] getScreenSize() {
        return new int[]{xFloat, 0};
    }
}
