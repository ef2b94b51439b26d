package readmode;

/** Which listening mode is on is told by rc.ReadPermissionHelper (isTtsMode, isTwsMode). */
public class ReadMode {
}
