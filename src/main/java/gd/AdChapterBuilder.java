package gd;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.module.idriver.ad.AdUtil;

import java.util.HashMap;
import java.util.HashSet;

import qc.PageController;

/**
 * Decides whether chapter (page patch) ads go into the pages, and remembers per book which chapters were laid
 * out with them, so that those are laid out again when ads go away.
 */
public class AdChapterBuilder {
    private static AdChapterBuilder sInstance;
    private final HashMap<String, HashSet<String>> mBuilt = new HashMap<>();

    public static synchronized AdChapterBuilder getInstance() {
        if (sInstance == null) {
            sInstance = new AdChapterBuilder();
        }
        return sInstance;
    }

    /**
     * Ads go into chapters when the page-patch position is on, the book is not a paid or ad-free one,
     * and the reader is neither auto-scrolling nor listening.
     */
    public boolean isAdEnabled(PageController tts, LayoutCore layoutCore, boolean downloadingOrFee) {
        return AdUtil.isShowAd("AD_POS_PAGE_PATCH") && !downloadingOrFee
                && (layoutCore == null || !layoutCore.mIsAutoScrolling)
                && (tts == null || !tts.isRunning());
    }

    /** Whether the book's chapter was laid out with ads. */
    public synchronized boolean isCached(String bookKey, String chapterKey) {
        HashSet<String> chapters = mBuilt.get(bookKey);
        return chapters != null && chapters.contains(chapterKey);
    }

    public synchronized void remove(String bookKey) {
        mBuilt.remove(bookKey);
    }

    public synchronized void release() {
        mBuilt.clear();
    }
}
