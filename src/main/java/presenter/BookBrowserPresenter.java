package presenter;

import android.text.TextUtils;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.ui.JNIHtmlItem;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.chaprec.ChapterRec;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vipbook.VipBookInfoLoader;

/**
 * The reader's logic behind BookBrowserFragment: the book shown and its shelf record, the top info bar, the
 * listening state, the read orders (fee pages) of its chapters and how the reader ended.
 */
public class BookBrowserPresenter extends FragmentPresenter<BookBrowserFragment> {
    /** Read orders by book id + chapter number (one map; readOrderMap is the name part of the reader uses). */
    public static final HashMap<String, ReadOrder> readOrders = new HashMap<String, ReadOrder>();
    public static final HashMap<String, ReadOrder> readOrderMap = readOrders;
    /** Text pages cached for the books read in this process; cleared when the reader is left. */
    public static final List<Map<String, String>> sTxtCacheMapList = new ArrayList<Map<String, String>>();
    /** Set when a purchase elsewhere changed the open book: the reader reloads its chapter on resume. */
    public static boolean pendingRefresh;

    /** What is known of the open book; null for a local book. */
    public BookInfo bookInfo;
    public BookInfo bookProperty;
    /** The shelf record of the open book. */
    public BookItem bookEntity;
    /** The fee unit of the book's priced chapters (0 until an order told it). */
    public int feeUnit;
    /** A fee page's preview text is being fetched. */
    public boolean preReadLoading;
    /** The top info bar was closed by the reader, not by auto scrolling. */
    public boolean pausedByUser;
    public boolean topInfoBarShown;
    public String topInfoBarText;
    /** The chapter asked for has come (false while it is missing, e.g. offline). */
    public boolean chapterLoaded = true;
    /** The fragment is in front (resumed). */
    public boolean active;
    /** The listening state last reported (0 playing, 2 resumed, 3 paused, -1 none). */
    public int ttsState = -1;
    /** The reading mode last switched to (3 listening) and its voice. */
    public int readMode;
    public String voiceName;
    /** How the reader ended (1 exit, 4 failed or exited with an error, 5 nothing to open), -1 while open. */
    public int endState = -1;
    /** The book shown: its file, the chapter it opened at, its type name. */
    public String bookPath;
    public int chapterIndex;
    public String bookType;
    private final AdConfig mAdConfig = new AdConfig();
    private QuitRecommend mQuitRecommend;

    /** Flags of a book: free (a free-book programme), free for a time, bundled with the app. */
    public static class BookInfo {
        public boolean freeBook;
        public boolean timeFree;
        public boolean asset;

        public boolean isFreeBook() {
            return freeBook;
        }

        public boolean isTimeFree() {
            return timeFree;
        }

        public boolean isAsset() {
            return asset;
        }
    }

    /** The exit window of the reader's portrait pages: shown until expireTime (seconds). */
    public static class AdConfig {
        public long expireTime;
    }

    /** The book the exit window offers. */
    public static class QuitRecommend {
        public int bookId;
        public int recommendId;
        public String recommendName;
        public String title;
        public int coverRes;
        /** The address of the recommended book's cover. */
        public String coverUrl;
    }

    public BookBrowserPresenter(BookBrowserFragment fragment) {
        super(fragment);
    }

    /** The book the fragment opened, at its chapter. */
    public void loadBook(BookItem book, int chapterIndex, String bookType) {
        this.bookPath = book.mFile;
        this.chapterIndex = chapterIndex;
        this.bookType = bookType;
        if (bookEntity == null) {
            bookEntity = book;
        }
    }

    /** A book opened by path (from a link in the page). */
    public void loadBook(String path) {
        bookPath = path;
        chapterIndex = 0;
    }

    /** The book's flags, from its shelf record (a book of the store has no free programme here). */
    public void loadBookInfo(String bookId) {
        if ("0".equals(bookId) || bookEntity == null) {
            bookInfo = null;
        } else {
            BookInfo info = new BookInfo();
            info.asset = bookEntity.mFile != null && bookEntity.mFile.contains("android_asset");
            bookInfo = info;
        }
        bookProperty = bookInfo;
    }

    public void onBookLoaded(String bookKey, String bookName) {
        topInfoBarText = bookName;
        chapterLoaded = true;
    }

    /** The chapter list of a book of the store is fetched with its read order (the fee stand-in sells nothing). */
    public void requestChapter(String bookId, boolean silent) {
        chapterLoaded = !TextUtils.isEmpty(bookId);
    }

    public void setChapterLoaded(boolean loaded) {
        chapterLoaded = loaded;
    }

    /** The current chapter again (a fee chapter that could not be shown). */
    public void reloadChapter() {
        if (mView.layoutCore != null) {
            mView.layoutCore.onGotoChap(mView.layoutCore.getChapIndexCur());
        }
    }

    /** The fee page of the chapter is built again: its order is asked for anew. */
    public void reloadFeeChapter(String bookId, int chapterIndex) {
        readOrders.remove(bookId + (chapterIndex + 1));
        if (mView.layoutCore != null) {
            mView.layoutCore.reloadChapterPatchItem(false);
        }
    }

    /** The fee page's links that are the presenter's: "fee_refresh" asks for the order again. */
    public boolean handleFeeLink(String link, int chapter) {
        if ("fee_refresh".equals(link)) {
            reloadFeeChapter(mView.getBookIdString(), chapter - 1);
            return true;
        }
        return false;
    }

    /** The preview text of a fee chapter; the stand-in has none, so the page is drawn without it. */
    public void loadPreRead(String bookId, ReadOrder order) {
        preReadLoading = false;
        if (TextUtils.isEmpty(order.mPreReadValue)) {
            order.mPreReadValue = "fee_preview_load_error";
        }
        mView.reloadFeeChapterHtml(order.downloadInfo == null ? -1 : order.downloadInfo.chapterId);
    }

    /** The fee information of the open chapter is asked for again. */
    public void refreshFeeInfo() {
        reloadFeeChapter(mView.getBookIdString(), mView.bookController.getChapterIndex());
    }

    /** The fee page of a chapter, from its read order; null when the chapter has none. */
    public JNIHtmlItem D0(String bookId, int chapterIndex, int currentChapterIndex) {
        ReadOrder order = readOrders.get(bookId + (chapterIndex + 1));
        if (order == null || order.chargingInfo == null || order.chargingInfo.price <= 0) {
            return null;
        }
        String preview = "fee_preview_load_error".equals(order.mPreReadValue) || order.mPreReadValue == null ? "" : order.mPreReadValue;
        return new JNIHtmlItem("<html><body><p>" + TextUtils.htmlEncode(preview) + "</p><p>"
                + APP.getString(R.string.tip_book_chap_loading) + "</p></body></html>");
    }

    public boolean isFreeMode() {
        return bookInfo != null && (bookInfo.isFreeBook() || bookInfo.isTimeFree());
    }

    /** The exit window may offer a book: the server recommended one for the open book (URL_REC_BOOK). */
    public boolean isAdEnabled() {
        return getQuitRecommend() != null;
    }

    public AdConfig getAdConfig() {
        return mAdConfig;
    }

    /** The bottom ad of a resource: asked of the ad side only when its position is on. */
    public void requestBottomAd(int resourceId) {
        if (AdUtil.isShowAd("READ_END") && mView.getHandler() != null) {
            mView.getHandler().sendEmptyMessage(920008);
        }
    }

    /**
     * The book the exit window offers: the first of the server's recommendation for the open book (the reader's
     * adLoader holds it), offered for a day from when it came, as the recommendation is kept; null before one came.
     */
    public QuitRecommend getQuitRecommend() {
        ChapterRec.LocalBookRecommendBean rec = mView.adLoader == null ? null : mView.adLoader.recommendBean;
        if (mQuitRecommend == null && rec != null && rec.getBooks() != null && !rec.getBooks().isEmpty()) {
            ChapterRec.LocalBookRecommendBean.BooksBean book = rec.getBooks().get(0);
            mQuitRecommend = new QuitRecommend();
            mQuitRecommend.bookId = book.getId();
            mQuitRecommend.recommendId = book.getId();
            mQuitRecommend.recommendName = book.getName();
            mQuitRecommend.title = APP.getAppContext().getString(R.string.back_confirm_rec_title, book.getName(), book.getAuthor());
            mQuitRecommend.coverRes = R.drawable.idea_default_avatar;
            mQuitRecommend.coverUrl = book.getUrlCover();
            mAdConfig.expireTime = System.currentTimeMillis() / 1000 + 24 * 60 * 60;
        }
        return mQuitRecommend;
    }

    public void showTopInfoBar() {
        topInfoBarShown = true;
    }

    public void hideTopInfoBar() {
        topInfoBarShown = false;
    }

    public void setTopInfoBarText(String bookKey, String bookName) {
        topInfoBarText = bookName;
    }

    /** The auto-scroll speed is kept for the book, to start with it next time. */
    public void saveScrollState(String bookId) {
        SPHelper.getInstance().setInt("autoScrollSpeed_" + bookId, ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed);
    }

    public void onTtsStart() {
        ttsState = 0;
    }

    public void onTtsStateChanged(int state, Object data) {
        ttsState = state;
    }

    public void onReadModeChanged(int mode, String voice) {
        readMode = mode;
        voiceName = voice;
    }

    /** Vip information of the book (a tip for its toast), loaded from the server. */
    public void requestVipBookInfo(String bookId, VipBookInfoLoader.Callback callback) {
        new VipBookInfoLoader().load(bookId, callback);
    }

    public void notifyState(int state, Object data) {
        endState = state;
    }

    public void setState(boolean state) {
        active = state;
    }
}
