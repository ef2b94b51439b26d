package prefacead;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.module.idriver.ad.AdUtil;

import qc.PageController;

/** Decides whether the ad before a book's first page (read preface) may be shown. */
public class PrefaceAdChecker {
    private static PrefaceAdChecker sInstance;

    public static synchronized PrefaceAdChecker getInstance() {
        if (sInstance == null) {
            sInstance = new PrefaceAdChecker();
        }
        return sInstance;
    }

    /** The preface position is on and the reader is neither auto-scrolling nor listening. */
    public boolean canShow(PageController tts, LayoutCore layoutCore, boolean downloadingOrFee) {
        return AdUtil.isShowAd("AD_POS_READ_PREFACE")
                && (layoutCore == null || !layoutCore.mIsAutoScrolling)
                && (tts == null || !tts.isRunning());
    }
}
