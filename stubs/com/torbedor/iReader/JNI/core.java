package com.torbedor.iReader.JNI;

import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.icu.text.Transliterator;
import android.text.Html;

import com.torbedor.iReader.JNI.engine.TxtBook;
import com.torbedor.iReader.JNI.engine.TxtPage;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.reflect.TypefaceManager;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIHtmlItem;
import com.torbedor.iReader.read.Core.RenderConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the native layout engine's core: one plain-text book (TxtBook) laid out into pages for the view's
 * size and the render settings, and where the reader is in it. A position is "chapter:offset" (offset into the
 * chapter's text), which createPosition makes and getPositionChapIndex reads. LayoutCore adds the view, the
 * drawing, the input and the callbacks.
 */
public class core {
    private static String sInfoTime = "";
    private static float sInfoPower = 1f;
    private static long sTimeOffset;
    private static String sDictPath = "";

    protected TxtBook mBook;
    protected final ZLError mOpenError = new ZLError();
    protected final ZLError mLastError = new ZLError();
    protected boolean mOpened;
    protected RenderConfig mConfig = new RenderConfig();
    protected int mWidth;
    protected int mHeight;
    /** The chapter shown and the start of the shown page in it (kept while no page can be laid out). */
    protected int mChap;
    protected int mOffset;
    /** The page shown, or null before the view has a size. */
    protected TxtPage mPage;
    protected final Map<Integer, List<TxtPage>> mPages = new HashMap<>();
    /** Chapters with a fee page (the app's HTML) in place of their text: the text shown. */
    protected final Map<Integer, String> mFeeTexts = new HashMap<>();
    /** Pages of each chapter once the whole book is divided (division runs chapter by chapter). */
    protected int[] mChapPageCounts;
    protected int mDividedChapters;
    protected boolean mUseSystemFont = true;
    protected JNIAdItem[] mCurAdItems = new JNIAdItem[0];
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected String mInfoTime;
    protected float mInfoPower = -1f;

    /** Information about the open book: its title, id (0 for a local file) and file. */
    public static class BookInfo {
        public String mTitle = "";
        public int mBookID;
        public String mFilePath = "";

        public int getBookId() {
            return mBookID;
        }
    }

    // ---- positions and other static services

    /** The position of offset in chapter chapIndex. */
    public static String createPosition(int chapIndex, int offset, boolean end) {
        return Math.max(chapIndex, 0) + ":" + Math.max(offset, 0);
    }

    /** The chapter of a position, or -1 when it is not one. */
    public static int getPositionChapIndex(String position) {
        int[] p = parsePosition(position);
        return p == null ? -1 : p[0];
    }

    /** Orders two positions by place in the book (what is not a position comes first). */
    public static int comparePosition(String a, String b) {
        int[] pa = parsePosition(a);
        int[] pb = parsePosition(b);
        if (pa == null || pb == null) {
            return pa == null ? (pb == null ? 0 : -1) : 1;
        }
        return pa[0] != pb[0] ? Integer.compare(pa[0], pb[0]) : Integer.compare(pa[1], pb[1]);
    }

    /** {chapter, offset} of a position, or null. */
    protected static int[] parsePosition(String position) {
        if (position == null) {
            return null;
        }
        int colon = position.indexOf(':');
        if (colon <= 0) {
            return null;
        }
        try {
            return new int[]{Integer.parseInt(position.substring(0, colon).trim()),
                    Integer.parseInt(position.substring(colon + 1).trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Converts between simplified (mode 0) and traditional (mode 1) characters. */
    public static String convertStrFanJian(String text, int mode) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return Transliterator.getInstance(mode == 1 ? "Hans-Hant" : "Hant-Hans").transliterate(text);
    }

    /** Sets the engine's clock from a trusted timestamp (seconds); 0 when it is one. */
    public static int setMemTime(String timeStamp) {
        try {
            long seconds = Long.parseLong(timeStamp.trim());
            sTimeOffset = seconds * 1000L - System.currentTimeMillis();
            return 0;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** Sets the engine's clock to the device's (seconds); 0 when set. */
    public static int setPhoneCurtTime(long seconds) {
        if (seconds <= 0) {
            return -1;
        }
        sTimeOffset = seconds * 1000L - System.currentTimeMillis();
        return 0;
    }

    /** How far the engine's clock is from the device's, in milliseconds. */
    public static long getTimeOffset() {
        return sTimeOffset;
    }

    /** The version of a serialized EPUB's shared resources; this engine reads none, so 0. */
    public static int getSerialEpubPubResVersion(String resPath) {
        return 0;
    }

    public static void setDictPath(String path) {
        sDictPath = path == null ? "" : path;
    }

    /** The time every engine's info bar shows until it is given its own. */
    public static void setInformationTimeStatic(String time) {
        sInfoTime = time == null ? "" : time;
    }

    /** The battery level (0..1) every engine's info bar shows until it is given its own. */
    public static void setInformationPowerStatic(float power) {
        sInfoPower = power;
    }

    public void setInformationTimeParam(String time) {
        mInfoTime = time;
        onInfobarChanged();
    }

    public void setInformationPowerParam(float power) {
        mInfoPower = power;
        onInfobarChanged();
    }

    /** The time the info bar shows: as given, else the engine's clock. */
    protected String infoTime() {
        String time = mInfoTime != null ? mInfoTime : sInfoTime;
        if (time.isEmpty()) {
            time = new SimpleDateFormat("HH:mm", Locale.US).format(new Date(System.currentTimeMillis() + sTimeOffset));
        }
        return time;
    }

    protected float infoPower() {
        return mInfoPower >= 0 ? mInfoPower : sInfoPower;
    }

    /** The info bar's data changed (LayoutCore redraws it). */
    protected void onInfobarChanged() {
    }

    // ---- the book

    public boolean isBookOpened() {
        return mOpened;
    }

    public BookInfo getBookInfo() {
        BookInfo info = new BookInfo();
        if (mBook != null) {
            info.mTitle = mBook.title;
            info.mBookID = mBook.bookId;
            info.mFilePath = mBook.path;
        }
        return info;
    }

    public BookInfo getBookProperty() {
        return getBookInfo();
    }

    public ZLError getOpenError() {
        return mOpenError;
    }

    public ZLError getLastError() {
        return mLastError;
    }

    public int getChapterCount() {
        return mBook == null ? 0 : mBook.chapters.size();
    }

    protected TxtBook.Chapter chapter(int index) {
        return mBook.chapters.get(index);
    }

    /** The name of chapter index, or "" when there is none. */
    public String getChapterName(int index) {
        return mBook == null || index < 0 || index >= mBook.chapters.size() ? "" : chapter(index).name;
    }

    public String getChapterNameCur() {
        return getChapterName(mChap);
    }

    public int getChapIndexCur() {
        return mChap;
    }

    public boolean hasPrevChap() {
        return mOpened && mChap > 0;
    }

    public boolean hasNextChap() {
        return mOpened && mChap < getChapterCount() - 1;
    }

    /** The shown chapter is an online book's placeholder, waiting for its chapter file. */
    public boolean isTempChapterCur() {
        return mBook != null && mBook.isMissing(mChap);
    }

    public boolean isTwoPage() {
        return false;
    }

    /** Ad items are laid over text pages; the engine inserts no pages of its own. */
    public boolean isPatchPageCur() {
        return false;
    }

    /** Takes the ad items off the shown page. */
    public void removeCurtPatchPage() {
        mCurAdItems = new JNIAdItem[0];
        onPageContentChanged();
    }

    /** The shown page changed in place (LayoutCore redraws it). */
    protected void onPageContentChanged() {
    }

    /** The chapters a catalog entry stands for: every catalog entry is one chapter. */
    public int getChapterCountByCatalogIndexThreadSafety(int catalogIndex) {
        return mOpened ? 1 : 0;
    }

    // ---- layout

    /** The text box of a page. */
    protected RectF contentBox() {
        float bar = mConfig.getInfoBarHeight();
        float top = mConfig.getPaddingTop() + (mConfig.isEnableShowTopInfobar() ? bar : 0);
        float bottom = mHeight - mConfig.getPaddingBottom() - (mConfig.isEnableShowBottomInfobar() ? bar : 0);
        float left = mConfig.getPaddingLeft();
        float right = Math.max(left + mConfig.getFontSize(), mWidth - mConfig.getPaddingRight());
        return new RectF(left, top, right, Math.max(bottom, top + mConfig.getFontSize()));
    }

    /** Sets the paints from the render settings. */
    protected void updatePaints() {
        Typeface typeface = mUseSystemFont ? TypefaceManager.getInstance().getTypeface(mConfig.getFontFamily())
                : Typeface.DEFAULT;
        mTextPaint.setTypeface(typeface);
        mTextPaint.setTextSize(mConfig.getFontSize());
        mTextPaint.setColor(mConfig.getFontColor());
        mTitlePaint.setTypeface(Typeface.create(typeface, Typeface.BOLD));
        mTitlePaint.setTextSize(mConfig.getFontSize() * 1.3f);
        mTitlePaint.setColor(mConfig.getFontColor());
    }

    /** The text a chapter shows: its own, or the app's fee page. */
    protected String textOf(int chap) {
        String fee = mFeeTexts.get(chap);
        return fee != null ? fee : chapter(chap).text;
    }

    /** Forgets every layout (settings or size changed); the shown place is kept in mChap/mOffset. */
    protected void invalidateLayout() {
        mPage = null;
        mPages.clear();
        mChapPageCounts = null;
        mDividedChapters = 0;
        updatePaints();
    }

    /** The app's fee page for a chapter, asked while it is laid out (LayoutCore asks its callback). */
    protected JNIHtmlItem loadFeeHtml(int chap) {
        return null;
    }

    /** The pages of chapter chap, or null while the view has no size. */
    protected List<TxtPage> pagesOf(int chap) {
        if (mBook == null || mWidth <= 0 || mHeight <= 0 || chap < 0 || chap >= getChapterCount()) {
            return null;
        }
        List<TxtPage> pages = mPages.get(chap);
        if (pages == null) {
            JNIHtmlItem fee = loadFeeHtml(chap);
            String text;
            int[] paraStarts;
            boolean heading;
            if (fee != null && fee.html != null) {
                text = Html.fromHtml(fee.html).toString().trim();
                mFeeTexts.put(chap, text);
                paraStarts = paragraphStarts(text);
                heading = false;
            } else {
                mFeeTexts.remove(chap);
                TxtBook.Chapter c = chapter(chap);
                text = c.text;
                paraStarts = c.paraStarts;
                heading = c.hasHeading;
            }
            float size = mConfig.getFontSize();
            pages = TxtPage.layout(chap, text, paraStarts, heading, mTextPaint, mTitlePaint, contentBox(),
                    mTextPaint.measureText("\u4e2d") * mConfig.getIndentChar(), size * mConfig.getLineSpace(),
                    size * mConfig.getSectSpace());
            mPages.put(chap, pages);
        }
        return pages;
    }

    private static int[] paragraphStarts(String text) {
        List<Integer> starts = new ArrayList<>();
        starts.add(0);
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                starts.add(i + 1);
            }
        }
        int[] a = new int[starts.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = starts.get(i);
        }
        return a;
    }

    /** The page of chapter chap holding offset, or null while none can be laid out. */
    protected TxtPage pageAt(int chap, int offset) {
        List<TxtPage> pages = pagesOf(chap);
        if (pages == null) {
            return null;
        }
        int length = textOf(chap).length();
        for (TxtPage page : pages) {
            if (page.contains(offset, length)) {
                return page;
            }
        }
        return offset < 0 ? pages.get(0) : pages.get(pages.size() - 1);
    }

    /** Lays out the next chapter of the whole-book division; false once all are done. */
    protected boolean divideNext() {
        if (mBook == null || pagesOf(0) == null) {
            return false;
        }
        if (mChapPageCounts == null) {
            mChapPageCounts = new int[getChapterCount()];
            mDividedChapters = 0;
        }
        if (mDividedChapters >= mChapPageCounts.length) {
            return false;
        }
        mChapPageCounts[mDividedChapters] = pagesOf(mDividedChapters).size();
        mDividedChapters++;
        return true;
    }

    public boolean isDividePageFinished() {
        return mChapPageCounts != null && mDividedChapters == mChapPageCounts.length;
    }

    /** Percent (0..100) of the book divided. */
    protected int dividePercent() {
        return mChapPageCounts == null || mChapPageCounts.length == 0 ? 0 : mDividedChapters * 100 / mChapPageCounts.length;
    }

    /** Pages of the whole book, 0 until the division is done. */
    public int getBookPageCount() {
        if (!isDividePageFinished()) {
            return 0;
        }
        int count = 0;
        for (int n : mChapPageCounts) {
            count += n;
        }
        return count;
    }

    /** The shown page's index in the whole book, -1 until the division is done. */
    public int getPageIndexCur() {
        if (!isDividePageFinished() || mPage == null) {
            return -1;
        }
        int index = mPage.index;
        for (int i = 0; i < mChap; i++) {
            index += mChapPageCounts[i];
        }
        return index;
    }

    /** {chapter, page in it} of a page of the whole book, or null. */
    protected int[] locateBookPage(int pageIndex) {
        if (!isDividePageFinished() || pageIndex < 0) {
            return null;
        }
        for (int i = 0; i < mChapPageCounts.length; i++) {
            if (pageIndex < mChapPageCounts[i]) {
                return new int[]{i, pageIndex};
            }
            pageIndex -= mChapPageCounts[i];
        }
        return new int[]{mChapPageCounts.length - 1, mChapPageCounts[mChapPageCounts.length - 1] - 1};
    }

    public String getChapterNameByPageIndex(int pageIndex) {
        int[] at = locateBookPage(pageIndex);
        return at == null ? getChapterNameCur() : getChapterName(at[0]);
    }

    /** {chapter, offset} at a fraction (0..1) of the book's text. */
    protected int[] locatePercent(float percent) {
        int target = (int) (Math.max(0f, Math.min(1f, percent)) * mBook.totalLength);
        for (int i = getChapterCount() - 1; i >= 0; i--) {
            if (chapter(i).bookOffset <= target) {
                return new int[]{i, Math.min(target - chapter(i).bookOffset, chapter(i).text.length())};
            }
        }
        return new int[]{0, 0};
    }

    public String getChapterNameByPercent(float percent) {
        return mBook == null ? "" : getChapterName(locatePercent(percent)[0]);
    }

    // ---- where the reader is

    protected int pageStart() {
        return mPage != null ? mPage.start : mOffset;
    }

    protected int pageEnd() {
        return mPage != null ? mPage.end : mOffset;
    }

    public String getPosition() {
        return createPosition(mChap, pageStart(), false);
    }

    public String getPageMinPosition() {
        return getPosition();
    }

    public String getPageMaxPosition() {
        return createPosition(mChap, pageEnd(), true);
    }

    public int getPageMinChapterIndex() {
        return mChap;
    }

    public int getPageMaxChapterIndex() {
        return mChap;
    }

    private float percentInChapter(int offset) {
        if (mBook == null) {
            return 0f;
        }
        int length = textOf(mChap).length();
        return length == 0 ? 1f : Math.min(1f, offset / (float) length);
    }

    public float getPageMinPercentInChapter() {
        return percentInChapter(pageStart());
    }

    public float getPageMaxPercentInChapter() {
        return percentInChapter(pageEnd());
    }

    /** How far (0..1) the shown page is in the book: 1 on its last page. */
    public float getPositionPercent() {
        if (mBook == null) {
            return 0f;
        }
        if (mChap == getChapterCount() - 1 && pageEnd() >= textOf(mChap).length() && mPage != null) {
            return 1f;
        }
        return Math.min(1f, (chapter(mChap).bookOffset + pageStart()) / (float) Math.max(1, mBook.totalLength));
    }

    /** Index of the shown page in its chapter. */
    public int getChapSubPageIndexCur() {
        return mPage != null ? mPage.index : 0;
    }

    public boolean isChapTailPageCur() {
        List<TxtPage> pages = mOpened ? pagesOf(mChap) : null;
        return pages != null && mPage != null && mPage.index == pages.size() - 1;
    }

    public boolean hasNextPageThisChap() {
        List<TxtPage> pages = mOpened ? pagesOf(mChap) : null;
        return pages != null && mPage != null && mPage.index < pages.size() - 1;
    }

    public boolean hasPrevPage() {
        return mOpened && (mChap > 0 || mPage != null && mPage.index > 0);
    }

    /** Whether a position lies on the shown page. */
    public boolean isPositionInCurPage(String position) {
        int[] p = parsePosition(position);
        return p != null && mPage != null && p[0] == mChap && mPage.contains(p[1], textOf(mChap).length());
    }

    /** The shown page's text, its lines joined. */
    public String getPageContent() {
        if (mPage == null) {
            return "";
        }
        return textOf(mChap).substring(mPage.start, mPage.end);
    }

    public JNIAdItem[] getCurtPageAdList() {
        return mCurAdItems;
    }
}
