package k9;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.module.idriver.ad.AdUtil;

/**
 * Puts the between-chapter ad pages of a book into the engine once per opening. The pages themselves come
 * from the ad SDK's page-patch position, which the engine asks for chapter by chapter.
 */
public class ChapPageAdInserter {
    private final LayoutCore mLayoutCore;
    private final int mBookId;

    public ChapPageAdInserter(LayoutCore layoutCore, int bookId) {
        mLayoutCore = layoutCore;
        mBookId = bookId;
    }

    /** Lets the engine ask for chapter ad pages when that position is on; with it off the pages stay as they are. */
    public void insert() {
        if (mLayoutCore == null || mBookId == 0 || !AdUtil.isShowAd("AD_POS_PAGE_PATCH")) {
            return;
        }
        mLayoutCore.reloadChapterPatchItem(false);
    }
}
