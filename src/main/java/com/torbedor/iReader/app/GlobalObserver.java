package com.torbedor.iReader.app;

import java.util.ArrayList;

/** Tells the screens that follow app-wide changes of them: a change of whether fine books use the system font. */
public class GlobalObserver {
    private static final GlobalObserver INSTANCE = new GlobalObserver();
    private final ArrayList<EpubFontSwitchObserver> mEpubFontSwitchObservers = new ArrayList<EpubFontSwitchObserver>();

    public interface EpubFontSwitchObserver {
        void onEpubFontSwitchRefresh(boolean useSystem);
    }

    public static GlobalObserver getInstance() {
        return INSTANCE;
    }

    public void registerEpubFontSwitchObserver(EpubFontSwitchObserver observer) {
        if (!mEpubFontSwitchObservers.contains(observer)) {
            mEpubFontSwitchObservers.add(observer);
        }
    }

    public void unRegisterEpubFontSwitchObserver(EpubFontSwitchObserver observer) {
        mEpubFontSwitchObservers.remove(observer);
    }
}
