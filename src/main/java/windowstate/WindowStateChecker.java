package windowstate;

import ue.WindowStateManager;

/** Whether a web pop-up window covers the reading page (then the page's own menus stay shut). */
public class WindowStateChecker {
    public static boolean isShowing() {
        return WindowStateManager.getInstance().isShowing();
    }
}
