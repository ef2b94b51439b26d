package ee;

/** Stand-in for the device's notch information: this device's status bar covers no content. */
public class DeviceUtil {
    public static boolean needTopOffset;
}
