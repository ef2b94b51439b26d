package ee;

/** Stand-in for the device's notch information: this device's status bar covers no content and no notch narrows its sides. */
public class DeviceUtil {
    public static boolean needTopOffset;
    /** The width a notch takes from the side of the screen, in pixels. */
    public static int xFloat;
}
