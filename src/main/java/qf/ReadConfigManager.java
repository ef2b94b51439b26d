package qf;

import com.torbedor.iReader.read.Config.ConfigMgr;

/** The read config as the listening and page code ask it. */
public class ReadConfigManager {
    private static final ReadConfigManager INSTANCE = new ReadConfigManager();

    public static ReadConfigManager getInstance() {
        return INSTANCE;
    }

    /** The page-turn effect (the read config's mBookEffectMode): 0 none, 1 cover, 2 curl, 3 scroll. */
    public int getScrollMode() {
        return ConfigMgr.getInstance().getReadConfig().mBookEffectMode;
    }
}
