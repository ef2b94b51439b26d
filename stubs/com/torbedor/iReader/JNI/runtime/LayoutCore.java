package com.torbedor.iReader.JNI.runtime;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.torbedor.iReader.JNI.controler.MainView;
import com.torbedor.iReader.JNI.controler.PageView;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.TxtBook;
import com.torbedor.iReader.JNI.engine.TxtPage;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.EBK3ChapterItem;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIHtmlItem;
import com.torbedor.iReader.JNI.ui.JNIMessageInts;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.torbedor.iReader.read.Core.RenderConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the native layout engine: a plain-text engine. It opens a TXT book (openBook), lays its chapters
 * out into pages for the view's size and the render settings (setConfig, applyConfigChange, onSurfaceChange),
 * draws the shown page on its MainView (background, text, info bars, and through the HighLighter the selection,
 * highlights, search hits and bookmark), turns pages on taps, flings, drags (GalleryManager; up and down ones in
 * scroll mode), keys and auto scroll, and jumps to chapters, positions, pages and percents. It tells the reader
 * what happens through the reader's handler (message codes below) and asks it through its JNIEventCallback. A
 * tap on a note mark shows its footnote (see TxtBook); a tap on a note's idea mark or on the info bar's idea
 * count asks the reader to show those ideas (MSG_IDEA, MSG_IDEA_COUNT). Other formats are refused with
 * ZLError.NOT_SUPPORTED. An online book (type 10) is opened from its catalogue (TxtBook.openCatalog): the engine
 * tells its server id (MSG_BOOK_ID), asks for each chapter when it is first shown (MSG_NEED_CHAPTER) and lays it
 * out once its TXT chapter file is appended (appendChap, then notifyDownLoadChapFinish). A chapter file that
 * begins with the line LOCKED_MARK is the form of a paid chapter: it needs a key (MSG_NEED_KEY), which the pay
 * stand-in never grants, so that chapter stays its placeholder.
 */
public class LayoutCore extends core {
    /** The open ended (arg1 1 when the book is open, arg2 the error code): the reader finishes its open. */
    public static final int MSG_OPEN_FINISHED = 90004;
    /** The first page of the open book is drawn. */
    public static final int MSG_PAGE_READY = 90006;
    /** A turn forward was asked on the book's last page: the reader shows the book's end. */
    public static final int MSG_BOOK_END = 90007;
    /** A turn back was asked on the book's first page. */
    public static final int MSG_BOOK_START = 90011;
    /** A tap in the middle of the page: the reader shows its menu (arg1 the page in its chapter). */
    public static final int MSG_MENU = 90013;
    /** A tap while auto scrolling: the reader shows the auto-scroll panel. */
    public static final int MSG_AUTO_SCROLL_PANEL = 90014;
    /** Auto scroll started: the screen is kept on. */
    public static final int MSG_SCREEN_ON = 90017;
    /** Auto scroll stopped. */
    public static final int MSG_AUTO_SCROLL_QUIT = 90018;
    /** A tap on a highlight (arg1 its id) or on a keyword (arg1 its index, arg2 -5); MSG_ITEM_RECT comes first. */
    public static final int MSG_ITEM_CLICK = 90023;
    /** A tap on a note's mark (its highlight's dot or its paragraph's idea mark): arg1 the highlight's id, arg2 1. */
    public static final int MSG_IDEA = 90024;
    /** A tap on the idea count of the info bar: the reader lists the page's ideas. */
    public static final int MSG_IDEA_COUNT = 90066;
    /** Auto scroll goes faster (volume up while it runs). */
    public static final int MSG_SCROLL_FASTER = 90019;
    /** Auto scroll goes slower (volume down while it runs). */
    public static final int MSG_SCROLL_SLOWER = 90020;
    /** The whole-book division advanced (arg1 percent). */
    public static final int MSG_DIVIDE_PROGRESS = 90034;
    /** The whole-book division ended: page numbers are known. */
    public static final int MSG_DIVIDE_END = 90035;
    /** A tap on a note mark: JNIMessageStrs str1 the note, str2 the mark; MSG_ITEM_RECT (the mark's) comes first. */
    public static final int MSG_NOTE = 90025;
    /** The rect of the tapped item: arg1 left, arg2 top, JNIMessageInts x right, y bottom. */
    public static final int MSG_ITEM_RECT = 90036;
    /** The shown page changed (arg1 1 when its chapter changed, arg2 the page in its chapter). */
    public static final int MSG_PAGE_CHANGED = 90037;
    /** An online book's chapter is needed (arg1 the book's id, arg2 the chapter's id, from 1). */
    public static final int MSG_NEED_CHAPTER = 90009;
    /** The opened online book's server id (arg1), told before MSG_OPEN_FINISHED. */
    public static final int MSG_BOOK_ID = 90016;
    /** An appended chapter needs its key (arg1 the book's id, arg2 the chapter's index). */
    public static final int MSG_NEED_KEY = 90056;
    /** The first line of a chapter file that can't be read without its key. */
    public static final String LOCKED_MARK = "#key";

    private static final int TICK_MS = 40;
    private static final String SENTENCE_END = "。！？!?；;…";
    private static final String CLOSING_QUOTES = "”’」』）)\"'";
    private static final Pattern NOTE_MARK = Pattern.compile("\\[[0-9]+\\]");

    /** Whether auto scroll runs (the reader clears it too when it quits auto reading). */
    public boolean mIsAutoScrolling;

    private JNIEventCallback mCallback;
    private JNITokenLoader mTokenLoader;
    private JNIChapterGraphKeywordCallback mKeywordCallback;
    private boolean mKeywordMode;
    private final List<String> mKeywords = new ArrayList<>();
    private int mKeywordChap = -1;
    private HighLighter mHighLighter;
    private MainView mMainView;
    private Handler mHandler;
    private final Handler mTimer = new Handler(Looper.getMainLooper());
    private boolean mConfigGiven;
    private Bitmap mPageBitmap;
    private Bitmap mSideBitmap;
    private TxtPage mSidePage;
    private int mDragDir;
    private float mDragOffset;
    private boolean mAutoSuspended;
    private int mScrollSpeed = 50;
    private int mScrollMode;
    private float mScrollProgress;
    private int mEffectMode;
    private boolean mSelecting;
    private int mSelStart;
    private int mSelEnd;
    private int mGrab;
    /** The shown page's idea count in the info bar, null when it shows none. */
    private RectF mIdeaCountRect;
    /** Whether the up or down drag under way has turned its page (scroll mode). */
    private boolean mScrollTurned;
    private String mSearchKeyword;
    private final List<BookHighLight> mHighlights = new ArrayList<>();
    private final List<ChapterItem> mCatalog = new ArrayList<>();
    private final List<ChapterItem> mCatalogPending = new ArrayList<>();
    private boolean mCatalogComplete;
    private boolean mFineBook;
    private boolean mForceFullscreenBg;
    private boolean mSerialFullProgress;
    private boolean mPageReadyPosted;
    private int mNetMaxChapIndex;
    private int mBookType;
    private int mDivideGeneration;
    /** An online book's chapters asked for and not yet appended or given up. */
    private final java.util.Set<Integer> mAsked = new java.util.HashSet<>();
    /** Chapters whose file needs a key: not asked for again until the placeholder is tapped. */
    private final java.util.Set<Integer> mLocked = new java.util.HashSet<>();
    private final Map<Integer, String> mDisplayTexts = new HashMap<>();
    private final TextPaint mInfoPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap mBgImage;
    private String mBgImagePath;
    private float mDensity = 1f;
    private final Runnable mScrollTick = new Runnable() {
        @Override
        public void run() {
            scrollTick();
        }
    };

    // ---- set up

    public void setEventCallback(JNIEventCallback callback) {
        mCallback = callback;
    }

    public void setTokenLoader(JNITokenLoader loader) {
        mTokenLoader = loader;
    }

    public void setCoreDrawCallback(HighLighter highLighter) {
        mHighLighter = highLighter;
        renderCurrent();
    }

    public void setChapterGraphKeywordCallback(JNIChapterGraphKeywordCallback callback) {
        mKeywordCallback = callback;
        mKeywordChap = -1;
    }

    /** Marks the keywords of each chapter (from the keyword callback) while on. */
    public void setOpenGraphKeywordMode(boolean open) {
        mKeywordMode = open;
        mKeywordChap = -1;
        renderCurrent();
    }

    /** The view the engine draws on; the reader puts it into its BookView. */
    public MainView createMainView(Context context) {
        mMainView = new MainView(context);
        mMainView.setPainter(new MainView.Painter() {
            @Override
            public void paint(Canvas canvas, int width, int height) {
                paintFrame(canvas);
            }
        });
        if (context instanceof ActivityBase) {
            mHandler = ((ActivityBase) context).getHandler();
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mDensity = dm.density;
        if (!mConfigGiven) {
            mConfig.setFontSize((int) (18 * dm.scaledDensity));
            mConfig.setPaddingLeft((int) (20 * dm.density));
            mConfig.setPaddingRight((int) (20 * dm.density));
            mConfig.setPaddingTop((int) (8 * dm.density));
            mConfig.setPaddingBottom((int) (8 * dm.density));
            mConfig.setInfoBarHeight(28 * dm.density);
        }
        return mMainView;
    }

    /** The render settings to lay out and draw with; applyConfigChange lays the pages out again. */
    public void setConfig(RenderConfig config) {
        mConfig = config;
        mConfigGiven = true;
    }

    /** Lays the pages out again with the render settings, keeping the place read. */
    public void applyConfigChange() {
        mDisplayTexts.clear();
        relayout();
    }

    public void setConfigEffectMode(int mode) {
        mEffectMode = mode;
    }

    public int getcurrentEffectMode() {
        return mEffectMode;
    }

    /** Page turns are drawn at once; a drag slides the pages whatever the mode. */
    public void reloadTurnEffect() {
        renderCurrent();
    }

    public void setIsMainTextUseSystemFont(boolean use) {
        if (mUseSystemFont != use) {
            mUseSystemFont = use;
            relayout();
        }
    }

    public void setForceFullscreenBgContainLayout(boolean force) {
        mForceFullscreenBg = force;
    }

    public void setFineBook(boolean fineBook) {
        mFineBook = fineBook;
    }

    public void setEnableSerialFullProgress(boolean enable) {
        mSerialFullProgress = enable;
    }

    public void setNetMaxChapterIndex(int index) {
        mNetMaxChapIndex = index;
    }

    /** The language the text is shown in: 1 traditional characters, 0 as written. */
    public int getLanguageMode() {
        return mConfig.getLanguageMode();
    }

    /** A plain-text book names no fonts the engine lacks. */
    public String[] getUnSupportFonts() {
        return new String[0];
    }

    // ---- messages to the reader

    private void send(int what, int arg1, int arg2, Object obj) {
        Handler handler = mHandler != null ? mHandler : APP.getCurrHandler();
        if (handler != null) {
            handler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
        }
    }

    // ---- open and close

    /**
     * Opens the book file at path (type: the shelf's book type) at position (null: its start). The reader gets
     * MSG_OPEN_FINISHED either way; getOpenError tells why an open failed.
     */
    public boolean openBook(String path, int type, String position) {
        close();
        mBookType = type;
        mBook = type == 10 ? TxtBook.openCatalog(path, mOpenError) : TxtBook.open(path, mOpenError);
        mLastError.set(mOpenError.code, mOpenError.msg);
        mOpened = mBook != null;
        if (mOpened && mBook.bookId > 0) {
            send(MSG_BOOK_ID, mBook.bookId, 0, null);
        }
        send(MSG_OPEN_FINISHED, mOpened ? 1 : 0, mOpenError.code, null);
        if (mOpened) {
            int[] p = parsePosition(position);
            mChap = p == null ? 0 : Math.max(0, Math.min(p[0], getChapterCount() - 1));
            mOffset = p == null ? 0 : Math.max(0, Math.min(p[1], chapter(mChap).text.length()));
            relayout();
        }
        return mOpened;
    }

    /** Stops what the open left running (the whole-book division). */
    public void cancelOpen() {
        mDivideGeneration++;
    }

    public void close() {
        stopScroll();
        mDivideGeneration++;
        for (JNIAdItem item : mCurAdItems) {
            item.onDestroy();
        }
        mCurAdItems = new JNIAdItem[0];
        if (mMainView != null) {
            mMainView.resetPageView(0);
        }
        mBook = null;
        mOpened = false;
        mPage = null;
        mChap = 0;
        mOffset = 0;
        mPages.clear();
        mFeeTexts.clear();
        mDisplayTexts.clear();
        mChapPageCounts = null;
        mDividedChapters = 0;
        mSelecting = false;
        mSearchKeyword = null;
        mHighlights.clear();
        mCatalog.clear();
        mPageReadyPosted = false;
        mAsked.clear();
        mLocked.clear();
        mSidePage = null;
        mDragDir = 0;
        invalidateView();
    }

    /**
     * Adds the TXT chapter file at path (named by its chapter id, from 1) to the open online book; a plain-text
     * book is whole in its file. A locked chapter file asks the reader for its key and is not added.
     */
    public boolean appendChap(String path, int type, ZLError error) {
        int chap = chapterOfFile(path);
        String text = path == null || !new java.io.File(path).isFile() ? null : TxtBook.readText(path);
        if (text == null) {
            error.set(ZLError.CHAP_NOT_FOUND, "no chapter file: " + path);
        } else if (mBook == null || mBook.bookId <= 0 || chap < 0 || chap >= getChapterCount()) {
            error.set(ZLError.NOT_SUPPORTED, "chapters are not added to a text book");
        } else if (text.startsWith(LOCKED_MARK)) {
            error.set(ZLError.NEED_KEY, "the chapter needs its key: " + path);
            mLocked.add(chap);
            send(MSG_NEED_KEY, mBook.bookId, chap, null);
        } else {
            mBook.setChapterText(chap, text);
            error.set(ZLError.NONE, "");
        }
        mLastError.set(error.code, error.msg);
        return error.code == ZLError.NONE;
    }

    /** The chapter of a chapter file: the id its name starts with, less one; -1 for another name. */
    private static int chapterOfFile(String path) {
        String name = path == null ? "" : new java.io.File(path).getName();
        int end = 0;
        while (end < name.length() && Character.isDigit(name.charAt(end))) {
            end++;
        }
        return end == 0 || end > 9 ? -1 : Integer.parseInt(name.substring(0, end)) - 1;
    }

    /**
     * The chapter asked for came (it is laid out, the place read kept) or did not: its page stays the placeholder,
     * asked for again when shown anew or tapped.
     */
    public void notifyDownLoadChapFinish(boolean success) {
        mAsked.clear();
        if (success && mOpened) {
            relayout();
        } else {
            renderCurrent();
        }
    }

    /** Asks the reader for the online book's chapter once, unless it is here or locked. */
    private void askChapter(int chap) {
        if (mBook != null && mBook.isMissing(chap) && !mLocked.contains(chap) && mAsked.add(chap)) {
            send(MSG_NEED_CHAPTER, mBook.bookId, chap + 1, null);
        }
    }

    // ---- size, layout and drawing

    /** The view has a (new) size: pages are laid out for it and the place read is shown. */
    public void onSurfaceChange(int width, int height) {
        mWidth = width;
        mHeight = height;
        relayout();
    }

    /** Draws the shown page again; with relayout the pages are laid out again first. */
    public void onRefreshPage(boolean relayout) {
        if (relayout) {
            relayout();
        } else {
            renderCurrent();
        }
    }

    public void onRefreshInfobar() {
        renderCurrent();
    }

    @Override
    protected void onInfobarChanged() {
        renderCurrent();
    }

    @Override
    protected void onPageContentChanged() {
        if (mMainView != null && mPage != null) {
            mMainView.resetPageView(mPage.index);
        }
        renderCurrent();
    }

    @Override
    protected JNIHtmlItem loadFeeHtml(int chap) {
        return mCallback == null ? null : mCallback.onLoadFeeHtml(chap);
    }

    private void relayout() {
        int oldChap = mChap;
        boolean hadPage = mPage != null;
        invalidateLayout();
        if (!mOpened || mWidth <= 0 || mHeight <= 0) {
            invalidateView();
            return;
        }
        int place = mOffset;
        TxtPage page = pageAt(mChap, mOffset);
        mSelecting = false;
        showPage(page, !hadPage || page.chapter != oldChap);
        // the place stays the text shown before, not this page's start, so that layouts in a row keep it
        mOffset = place;
        startDivide();
    }

    private void startDivide() {
        final int generation = ++mDivideGeneration;
        mTimer.post(new Runnable() {
            @Override
            public void run() {
                if (generation != mDivideGeneration || !mOpened) {
                    return;
                }
                int before = dividePercent();
                long start = SystemClock.uptimeMillis();
                while (SystemClock.uptimeMillis() - start < 30 && divideNext()) {
                    // lays out chapters for about 30 ms, then lets the reader run
                }
                if (isDividePageFinished()) {
                    renderCurrent();
                    send(MSG_DIVIDE_END, 0, 0, null);
                } else {
                    if (dividePercent() != before) {
                        send(MSG_DIVIDE_PROGRESS, Math.min(98, dividePercent()), 0, null);
                    }
                    mTimer.post(this);
                }
            }
        });
    }

    /** Shows page: draws it, asks for its ad items and tells the reader. */
    private void showPage(TxtPage page, boolean chapterChanged) {
        boolean moved = mPage == null || mPage.chapter != page.chapter || mPage.start != page.start;
        if (moved) {
            mSelEnd = mSelStart;
        }
        if (moved && mSelecting) {
            mSelecting = false;
            if (mHighLighter != null) {
                mHighLighter.hideMenu();
            }
        }
        mPage = page;
        mChap = page.chapter;
        mOffset = page.start;
        mDragDir = 0;
        mSidePage = null;
        if (mIsAutoScrolling) {
            prepareSide(nextOf(page));
        }
        renderCurrent();
        firePageShown(chapterChanged);
        askChapter(mChap);
    }

    private void firePageShown(boolean chapterChanged) {
        for (JNIAdItem old : mCurAdItems) {
            old.onDestroy();
        }
        List<JNIAdItem> items = new ArrayList<>();
        boolean last = isChapTailPageCur();
        if (mCallback != null) {
            JNIAdItem[] patch = mCallback.onLoadPagePatchAdItem(mChap, mPage.index, mPage.start, mPage.end,
                    mPage.index == 0, last);
            if (patch != null) {
                for (JNIAdItem item : patch) {
                    if (item != null) {
                        items.add(item);
                    }
                }
            }
            if (last) {
                RectF free = freeRect(mPage);
                JNIAdItem end = mCallback.onLoadPageAdItem(mChap, -1, 0, 0, free, free,
                        JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_PAGE_END.value, !hasNextChap());
                if (end != null) {
                    items.add(end);
                }
            }
        }
        mCurAdItems = items.toArray(new JNIAdItem[0]);
        if (mMainView != null) {
            // the page's text, for accessibility (the view draws it itself)
            mMainView.setContentDescription(getPageContent());
        }
        PageView pageView = mMainView == null ? null : mMainView.resetPageView(mPage.index);
        if (mCallback != null) {
            if (pageView != null) {
                for (JNIAdItem item : mCurAdItems) {
                    mCallback.onDrawPageAdItem(pageView, item);
                }
            }
            mCallback.onPageEventChange(JNIEventCallback.EventType.EventTypeShow.value, mPage.index, 0, -1, 0);
        }
        if (mHighLighter != null) {
            mHighLighter.onPageChanged();
        }
        send(MSG_PAGE_CHANGED, chapterChanged ? 1 : 0, mPage.index, null);
        if (!mPageReadyPosted) {
            mPageReadyPosted = true;
            send(MSG_PAGE_READY, mChap, mPage.index, null);
        }
    }

    /** The part of a page below its text. */
    private RectF freeRect(TxtPage page) {
        RectF box = contentBox();
        float top = page.lines.isEmpty() ? box.top : page.lines.get(page.lines.size() - 1).bottom;
        return new RectF(box.left, Math.min(top, box.bottom), box.right, box.bottom);
    }

    private void ensureBitmaps() {
        if (mWidth <= 0 || mHeight <= 0) {
            return;
        }
        if (mPageBitmap == null || mPageBitmap.getWidth() != mWidth || mPageBitmap.getHeight() != mHeight) {
            mPageBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            mSideBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        }
    }

    private void renderCurrent() {
        ensureBitmaps();
        if (mPageBitmap != null && mPage != null) {
            drawPage(new Canvas(mPageBitmap), mPage, true, true);
        }
        if (mSidePage != null && mSideBitmap != null) {
            drawPage(new Canvas(mSideBitmap), mSidePage, true, true);
        }
        invalidateView();
    }

    private void prepareSide(TxtPage page) {
        mSidePage = page;
        ensureBitmaps();
        if (page != null && mSideBitmap != null) {
            drawPage(new Canvas(mSideBitmap), page, true, true);
        }
    }

    private void invalidateView() {
        if (mMainView != null) {
            mMainView.postInvalidate();
        }
    }

    /** The frame the MainView shows: the page, or two pages while a drag or auto scroll moves between them. */
    private void paintFrame(Canvas canvas) {
        if (mPageBitmap == null || mPage == null) {
            canvas.drawColor(mConfig.getBgColor());
            return;
        }
        if (mDragDir != 0 && mSidePage != null) {
            if (mDragDir > 0) {
                canvas.drawBitmap(mSideBitmap, mWidth + mDragOffset, 0, null);
                canvas.drawBitmap(mPageBitmap, mDragOffset, 0, null);
            } else {
                canvas.drawBitmap(mPageBitmap, mDragOffset, 0, null);
                canvas.drawBitmap(mSideBitmap, mDragOffset - mWidth, 0, null);
            }
        } else if (mIsAutoScrolling && mSidePage != null && mScrollProgress > 0) {
            int y = (int) (mScrollProgress * mHeight);
            if (mScrollMode == 1) {
                canvas.drawBitmap(mPageBitmap, 0, -y, null);
                canvas.drawBitmap(mSideBitmap, 0, mHeight - y, null);
            } else {
                canvas.drawBitmap(mSideBitmap, new Rect(0, 0, mWidth, y), new Rect(0, 0, mWidth, y), null);
                canvas.drawBitmap(mPageBitmap, new Rect(0, y, mWidth, mHeight), new Rect(0, y, mWidth, mHeight), null);
                Paint line = new Paint();
                line.setColor(mConfig.getFontColor());
                line.setAlpha(0x80);
                canvas.drawRect(0, y, mWidth, y + Math.max(2, mDensity * 2), line);
            }
        } else {
            canvas.drawBitmap(mPageBitmap, 0, 0, null);
        }
    }

    private void drawBackground(Canvas canvas) {
        canvas.drawColor(mConfig.getBgColor());
        if (mConfig.isUseBgImg() && !TextUtils.isEmpty(mConfig.getBgImgPath())) {
            if (!mConfig.getBgImgPath().equals(mBgImagePath)) {
                mBgImagePath = mConfig.getBgImgPath();
                mBgImage = decodePicture(mBgImagePath);
            }
            if (mBgImage != null) {
                // the picture fills the page, cut to the page's proportions around its centre
                int w = mBgImage.getWidth();
                int h = mBgImage.getHeight();
                Rect src = w * mHeight > h * mWidth
                        ? new Rect((w - h * mWidth / mHeight) / 2, 0, (w + h * mWidth / mHeight) / 2, h)
                        : new Rect(0, (h - w * mHeight / mWidth) / 2, w, (h + w * mHeight / mWidth) / 2);
                canvas.drawBitmap(mBgImage, src, new Rect(0, 0, mWidth, mHeight), mBitmapPaint);
            }
        }
    }

    /** The picture in the file at path, null when it can't be read. */
    private static Bitmap decodePicture(String path) {
        try (java.io.FileInputStream in = new java.io.FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /** The text a chapter is drawn with: traditional characters in language mode 1 (when they map one to one). */
    private String displayText(int chap) {
        String text = textOf(chap);
        if (mConfig.getLanguageMode() != 1) {
            return text;
        }
        String shown = mDisplayTexts.get(chap);
        if (shown == null) {
            shown = convertStrFanJian(text, 1);
            if (shown.length() != text.length()) {
                shown = text;
            }
            mDisplayTexts.put(chap, shown);
        }
        return shown;
    }

    private Paint paintOf(TxtPage.Line line) {
        return line.title ? mTitlePaint : mTextPaint;
    }

    private void drawPage(Canvas canvas, TxtPage page, boolean background, boolean text) {
        if (background) {
            drawBackground(canvas);
        }
        if (!text) {
            return;
        }
        String shown = displayText(page.chapter);
        if (mHighLighter != null) {
            drawOverlays(canvas, page, shown);
        }
        for (TxtPage.Line line : page.lines) {
            canvas.drawText(shown, line.start, line.end, line.x, line.baseline, paintOf(line));
        }
        drawInfoBars(canvas, page);
        if (mHighLighter != null && pageHasBookMark(page)) {
            mHighLighter.drawBookMark(canvas, mWidth);
        }
    }

    private boolean pageHasBookMark(TxtPage page) {
        int length = textOf(page.chapter).length();
        for (BookMark mark : mHighLighter.getBookMarks()) {
            int[] p = parsePosition(mark.mPositon);
            if (p != null && p[0] == page.chapter && page.contains(p[1], length)) {
                return true;
            }
        }
        return false;
    }

    private void drawOverlays(Canvas canvas, TxtPage page, String shown) {
        for (BookHighLight item : mHighlights) {
            int[] range = rangeInChapter(item, page.chapter);
            if (range != null) {
                List<RectF> rects = rangeRects(page, shown, range[0], range[1]);
                if (!rects.isEmpty()) {
                    mHighLighter.drawHighlight(canvas, rects, item);
                }
            }
        }
        if (!TextUtils.isEmpty(mSearchKeyword)) {
            List<RectF> rects = wordRects(page, shown, textOf(page.chapter), mSearchKeyword);
            if (!rects.isEmpty()) {
                mHighLighter.drawSearchHit(canvas, rects);
            }
        }
        if (mKeywordMode) {
            loadKeywords(page.chapter);
            for (String keyword : mKeywords) {
                List<RectF> rects = wordRects(page, shown, textOf(page.chapter), keyword);
                if (!rects.isEmpty()) {
                    mHighLighter.drawKeyword(canvas, rects, mConfig.getFontColor());
                }
            }
        }
        if (!mFeeTexts.containsKey(page.chapter)) {
            for (TxtPage.Line line : page.lines) {
                float[] at = ideaMarkAt(page, shown, line);
                if (at != null) {
                    mHighLighter.drawIdeaMark(canvas, at[0], at[1], mConfig.getFontSize(), mConfig.getFontColor());
                }
            }
        }
        if (mSelecting && page == mPage) {
            List<RectF> rects = rangeRects(page, shown, mSelStart, mSelEnd);
            if (!rects.isEmpty()) {
                mHighLighter.drawSelection(canvas, rects, handleRadius());
            }
        }
    }

    /** Where the idea mark after the line goes (its left and middle), null when the line ends no marked paragraph. */
    private float[] ideaMarkAt(TxtPage page, String shown, TxtPage.Line line) {
        TxtBook.Chapter c = chapter(page.chapter);
        int para = c.paraAt(line.start);
        if (line.end != c.paraEnd(para) || line.end <= line.start || !mHighLighter.hasIdeaMark(page.chapter, para)) {
            return null;
        }
        return new float[]{line.x + paintOf(line).measureText(shown, line.start, line.end), (line.top + line.bottom) / 2};
    }

    private float handleRadius() {
        return mConfig.getFontSize() * 0.8f;
    }

    private void drawInfoBars(Canvas canvas, TxtPage page) {
        float bar = mConfig.getInfoBarHeight();
        mInfoPaint.setTextSize(Math.max(10f, bar * 0.42f));
        mInfoPaint.setColor(mConfig.getFontColor());
        mInfoPaint.setAlpha(0x99);
        mInfoPaint.setStyle(Paint.Style.FILL);
        Paint.FontMetrics fm = mInfoPaint.getFontMetrics();
        float center = -(fm.ascent + fm.descent) / 2;
        float left = mConfig.getPaddingLeft();
        float right = mWidth - mConfig.getPaddingRight();
        if (page == mPage) {
            mIdeaCountRect = null;
        }
        if (mConfig.isEnableShowTopInfobar()) {
            float y = mConfig.getPaddingTop() + bar / 2 + center;
            CharSequence name = TextUtils.ellipsize(getChapterName(page.chapter), mInfoPaint, right - left,
                    TextUtils.TruncateAt.END);
            canvas.drawText(name, 0, name.length(), left, y, mInfoPaint);
        }
        if (mConfig.isEnableShowBottomInfobar()) {
            float y = mHeight - mConfig.getPaddingBottom() - bar / 2 + center;
            String time = infoTime();
            canvas.drawText(time, left, y, mInfoPaint);
            float size = mInfoPaint.getTextSize();
            float bx = left + mInfoPaint.measureText(time) + (time.isEmpty() ? 0 : size / 2);
            float by = y - size * 0.7f;
            mInfoPaint.setStyle(Paint.Style.STROKE);
            mInfoPaint.setStrokeWidth(Math.max(1f, mDensity));
            canvas.drawRect(bx, by, bx + size * 1.6f, by + size * 0.75f, mInfoPaint);
            mInfoPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(bx + size * 1.6f, by + size * 0.2f, bx + size * 1.75f, by + size * 0.55f, mInfoPaint);
            float level = Math.max(0f, Math.min(1f, infoPower()));
            canvas.drawRect(bx + 2, by + 2, bx + 2 + (size * 1.6f - 4) * level, by + size * 0.75f - 2, mInfoPaint);
            String progress = progressText(page);
            if (mCallback != null) {
                int length = Math.max(1, textOf(page.chapter).length());
                String ideas = mCallback.onLoadInformationIdeaCountEvent(page.chapter, page.start / (float) length,
                        page.chapter, page.end / (float) length);
                if (!TextUtils.isEmpty(ideas) && !"0".equals(ideas)) {
                    progress = "\u270E" + ideas + "   " + progress;
                    if (page == mPage) {
                        mIdeaCountRect = new RectF(right - mInfoPaint.measureText(progress), y - bar / 2 - center,
                                right, y + bar / 2 - center);
                    }
                }
            }
            canvas.drawText(progress, right - mInfoPaint.measureText(progress), y, mInfoPaint);
        }
    }

    /** "page/pages" once the book is divided, else the percent read. */
    private String progressText(TxtPage page) {
        if (isDividePageFinished()) {
            int index = page.index;
            for (int i = 0; i < page.chapter; i++) {
                index += mChapPageCounts[i];
            }
            return (index + 1) + "/" + getBookPageCount();
        }
        float percent = (chapter(page.chapter).bookOffset + page.start) * 100f / Math.max(1, mBook.totalLength);
        return String.format(Locale.US, "%.1f%%", percent);
    }

    /** The rects the text range [start, end) of the page's chapter covers on the page. */
    private List<RectF> rangeRects(TxtPage page, String shown, int start, int end) {
        List<RectF> rects = new ArrayList<>();
        for (TxtPage.Line line : page.lines) {
            int a = Math.max(start, line.start);
            int b = Math.min(end, line.end);
            if (a >= b) {
                continue;
            }
            Paint paint = paintOf(line);
            float x0 = line.x + paint.measureText(shown, line.start, a);
            float x1 = line.x + paint.measureText(shown, line.start, b);
            rects.add(new RectF(x0, line.top, x1, line.bottom));
        }
        return rects;
    }

    private List<RectF> wordRects(TxtPage page, String shown, String text, String word) {
        List<RectF> rects = new ArrayList<>();
        int from = Math.max(0, page.start - word.length() + 1);
        int at;
        while ((at = text.indexOf(word, from)) >= 0 && at < page.end) {
            rects.addAll(rangeRects(page, shown, at, at + word.length()));
            from = at + word.length();
        }
        return rects;
    }

    /** A highlight's range inside chapter chap, or null when it lies elsewhere. */
    private int[] rangeInChapter(BookHighLight item, int chap) {
        int[] s = parsePosition(item.positionS);
        int[] e = parsePosition(item.positionE);
        if (s == null || e == null || chap < s[0] || chap > e[0]) {
            return null;
        }
        int start = s[0] == chap ? s[1] : 0;
        int end = e[0] == chap ? e[1] : textOf(chap).length();
        return end > start ? new int[]{start, end} : null;
    }

    /** The background of the page as a picture (null before the view has a size). */
    public Bitmap getBgBitmap() {
        if (mWidth <= 0 || mHeight <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        drawBackground(new Canvas(bitmap));
        return bitmap;
    }

    /** The text of the shown page on a clear picture (null while no page is shown). */
    public Bitmap getFontBitmap() {
        if (mWidth <= 0 || mHeight <= 0 || mPage == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.TRANSPARENT);
        drawPage(new Canvas(bitmap), mPage, false, true);
        return bitmap;
    }

    // ---- turning and jumping

    private TxtPage nextOf(TxtPage page) {
        List<TxtPage> pages = pagesOf(page.chapter);
        if (page.index + 1 < pages.size()) {
            return pages.get(page.index + 1);
        }
        return page.chapter + 1 < getChapterCount() ? pagesOf(page.chapter + 1).get(0) : null;
    }

    private TxtPage prevOf(TxtPage page) {
        if (page.index > 0) {
            return pagesOf(page.chapter).get(page.index - 1);
        }
        if (page.chapter > 0) {
            List<TxtPage> pages = pagesOf(page.chapter - 1);
            return pages.get(pages.size() - 1);
        }
        return null;
    }

    private boolean turnTo(TxtPage page) {
        if (page == null) {
            return false;
        }
        showPage(page, page.chapter != mChap);
        return true;
    }

    /** Moves to chapter chap and offset (clamped); shown at once, or when the view gets a size. */
    private boolean goTo(int chap, int offset) {
        if (!mOpened) {
            return false;
        }
        chap = Math.max(0, Math.min(chap, getChapterCount() - 1));
        offset = Math.max(0, Math.min(offset, chapter(chap).text.length()));
        if (mPage == null) {
            mChap = chap;
            mOffset = offset;
            return true;
        }
        return turnTo(pageAt(chap, offset));
    }

    /** Turns to the next page (x, y: where it was asked for); false at the book's end, which is told (MSG_BOOK_END). */
    public boolean onNextPage(int x, int y) {
        if (!mOpened || mPage == null) {
            return false;
        }
        TxtPage next = nextOf(mPage);
        if (next == null) {
            send(MSG_BOOK_END, 0, 0, null);
        }
        return turnTo(next);
    }

    /** Turns to the previous page; false at the book's start (MSG_BOOK_START). */
    public boolean onPrevPage(int x, int y) {
        if (!mOpened || mPage == null) {
            return false;
        }
        TxtPage prev = prevOf(mPage);
        if (prev == null) {
            send(MSG_BOOK_START, 0, 0, null);
        }
        return turnTo(prev);
    }

    public boolean onGotoChap(int chapIndex) {
        return goTo(chapIndex, 0);
    }

    public boolean onGotoPosition(String position) {
        int[] p = parsePosition(position);
        return p != null && goTo(p[0], p[1]);
    }

    /** Jumps to a position; the reading-aloud flag changes nothing here. */
    public boolean openPosition(String position, boolean tts) {
        return onGotoPosition(position);
    }

    /** Jumps to a page of the whole book (once it is divided). */
    public boolean onGotoPage(int pageIndex) {
        int[] at = locateBookPage(pageIndex);
        return at != null && mPage != null && turnTo(pagesOf(at[0]).get(at[1]));
    }

    /** Jumps to a fraction (0..1) of the book's text. */
    public boolean onGotoPercent(float percent) {
        if (!mOpened) {
            return false;
        }
        int[] at = locatePercent(percent);
        return goTo(at[0], at[1]);
    }

    // ---- slide turning (GalleryManager)

    /** Starts dragging towards the next (dir 1) or previous (dir -1) page; false when there is none. */
    public boolean startDrag(int dir) {
        if (!mOpened || mPage == null || mSelecting || mIsAutoScrolling) {
            return false;
        }
        TxtPage side = dir > 0 ? nextOf(mPage) : prevOf(mPage);
        if (side == null) {
            return false;
        }
        prepareSide(side);
        mDragDir = dir;
        mDragOffset = 0;
        invalidateView();
        return true;
    }

    /** Moves the dragged page by dx (negative: to the left). */
    public void dragTo(float dx) {
        if (mDragDir == 0) {
            return;
        }
        mDragOffset = mDragDir > 0 ? Math.max(-mWidth, Math.min(0, dx)) : Math.min(mWidth, Math.max(0, dx));
        invalidateView();
    }

    /** Ends the drag: turns to the dragged-in page, or puts the page back. */
    public void endDrag(boolean turn) {
        int dir = mDragDir;
        TxtPage side = mSidePage;
        mDragDir = 0;
        mSidePage = null;
        if (turn && dir != 0 && side != null) {
            turnTo(side);
        } else {
            invalidateView();
        }
    }

    public boolean isDragging() {
        return mDragDir != 0;
    }

    /** Whether a text selection (with its handles) is on the page. */
    public boolean isSelecting() {
        return mSelecting;
    }

    // ---- touch and keys

    /** Motion types as the reader passes them: MotionEvent actions (0 down, 1 up, 2 move, 3 cancel). */
    public boolean onTouchEventBeforeGST(int x, int y, int fx, int fy, int type) {
        if (type == MotionEvent.ACTION_DOWN) {
            mScrollTurned = false;
        }
        if (!mSelecting || mPage == null) {
            return false;
        }
        String shown = displayText(mChap);
        List<RectF> rects = rangeRects(mPage, shown, mSelStart, mSelEnd);
        if (rects.isEmpty()) {
            exitSelection(true);
            return false;
        }
        switch (type) {
            case MotionEvent.ACTION_DOWN: {
                RectF first = rects.get(0);
                RectF last = rects.get(rects.size() - 1);
                float reach = handleRadius() * 1.5f;
                if (Math.hypot(x - first.left, y - (first.top + first.bottom) / 2) < reach) {
                    mGrab = 1;
                } else if (Math.hypot(x - last.right, y - (last.top + last.bottom) / 2) < reach) {
                    mGrab = 2;
                } else {
                    mGrab = 0;
                    boolean inside = false;
                    for (RectF r : rects) {
                        inside |= r.contains(x, y);
                    }
                    if (!inside) {
                        exitSelection(true);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                if (mGrab != 0) {
                    int offset = offsetAt(x, y, true);
                    if (mGrab == 1) {
                        mSelStart = Math.min(offset, mSelEnd - 1);
                    } else {
                        mSelEnd = Math.max(offset + 1, mSelStart + 1);
                    }
                    renderCurrent();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mGrab != 0) {
                    mGrab = 0;
                    showSelectionMenu();
                }
                return true;
            default:
                return true;
        }
    }

    public void onTouchEventAfterGST(int x, int y, int fx, int fy, int type) {
    }

    /** A tap: auto-scroll panel, a highlight or keyword, the menu (middle) or a page turn (sides). */
    public boolean onSingleTap(int x, int y) {
        if (!mOpened || mPage == null) {
            return false;
        }
        if (mIsAutoScrolling) {
            send(MSG_AUTO_SCROLL_PANEL, 0, 0, null);
            return true;
        }
        String shown = displayText(mChap);
        if (tapIdeaMark(shown, x, y)) {
            return true;
        }
        for (BookHighLight item : mHighlights) {
            int[] range = rangeInChapter(item, mChap);
            if (range != null && tapItem(rangeRects(mPage, shown, range[0], range[1]), x, y, (int) item.id, 0)) {
                // its paragraph is the one a note written on it belongs to
                mSelStart = range[0];
                mSelEnd = range[1];
                return true;
            }
        }
        if (mKeywordMode) {
            loadKeywords(mChap);
            for (int i = 0; i < mKeywords.size(); i++) {
                if (tapItem(wordRects(mPage, shown, textOf(mChap), mKeywords.get(i)), x, y, i, -5)) {
                    return true;
                }
            }
        }
        if (tapNote(shown, x, y)) {
            return true;
        }
        if (mIdeaCountRect != null && mIdeaCountRect.contains(x, y)) {
            send(MSG_IDEA_COUNT, 0, 0, null);
            return true;
        }
        boolean fullScreenNext = ConfigMgr.getInstance().getReadConfig().mEnableFullScreenNextPage;
        if (x < mWidth / 3 && !fullScreenNext) {
            onPrevPage(x, y);
        } else if (x < mWidth / 3 || x > mWidth * 2 / 3) {
            onNextPage(x, y);
        } else if (isTempChapterCur() && !mAsked.contains(mChap)) {
            // the placeholder of a chapter that did not come: a tap asks for it again
            mLocked.remove(mChap);
            askChapter(mChap);
        } else {
            send(MSG_MENU, mPage.index, 0, null);
        }
        return true;
    }

    /** A tap on a note's mark: the dot on its highlight, or the idea mark after its paragraph. */
    private boolean tapIdeaMark(String shown, int x, int y) {
        float r = mConfig.getFontSize() / 2f;
        for (BookHighLight item : mHighlights) {
            int[] range = rangeInChapter(item, mChap);
            List<RectF> rects = range == null || !item.hasRemark && TextUtils.isEmpty(item.remark)
                    ? new ArrayList<RectF>() : rangeRects(mPage, shown, range[0], range[1]);
            if (rects.isEmpty()) {
                continue;
            }
            RectF last = rects.get(rects.size() - 1);
            List<RectF> marks = new ArrayList<>();
            marks.add(new RectF(last.right - r, last.top - r, last.right + r, last.top + r));
            int para = chapter(mChap).paraAt(range[0]);
            for (TxtPage.Line line : mPage.lines) {
                float[] at = chapter(mChap).paraAt(line.start) == para ? ideaMarkAt(mPage, shown, line) : null;
                if (at != null) {
                    marks.add(new RectF(at[0], at[1] - r, at[0] + 2 * r, at[1] + r));
                }
            }
            for (RectF mark : marks) {
                if (tapped(java.util.Collections.singletonList(mark), x, y, MSG_IDEA, (int) item.id, 1, null)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean tapItem(List<RectF> rects, int x, int y, int id, int kind) {
        return tapped(rects, x, y, MSG_ITEM_CLICK, id, kind, null);
    }

    /** A tap on a note mark of the shown page that has its note line: the reader shows the note. */
    private boolean tapNote(String shown, int x, int y) {
        if (mFeeTexts.containsKey(mChap)) {
            return false;
        }
        TxtBook.Chapter c = chapter(mChap);
        Matcher mark = NOTE_MARK.matcher(c.text).region(mPage.start, Math.min(mPage.end, c.text.length()));
        while (mark.find()) {
            String note = c.paraStarts[c.paraAt(mark.start())] == mark.start() ? null : c.note(mark.group());
            if (note != null && tapped(rangeRects(mPage, shown, mark.start(), mark.end()), x, y, MSG_NOTE, 0, 0,
                    new JNIMessageStrs(note, mark.group()))) {
                return true;
            }
        }
        return false;
    }

    /** When (x, y) is in rects: MSG_ITEM_RECT with their bounds, then the message what. */
    private boolean tapped(List<RectF> rects, int x, int y, int what, int arg1, int arg2, Object obj) {
        RectF union = null;
        boolean hit = false;
        for (RectF r : rects) {
            hit |= r.contains(x, y);
            if (union == null) {
                union = new RectF(r);
            } else {
                union.union(r);
            }
        }
        if (!hit) {
            return false;
        }
        send(MSG_ITEM_RECT, (int) union.left, (int) union.top, new JNIMessageInts((int) union.right, (int) union.bottom));
        send(what, arg1, arg2, obj);
        return true;
    }

    /** A fling sideways turns the page (to the left: next). */
    public boolean onFliping(int x1, int y1, int x2, int y2, float velocityX, float velocityY) {
        if (!mOpened || mPage == null || mIsAutoScrolling) {
            return false;
        }
        if (Math.abs(velocityX) <= Math.abs(velocityY) || Math.abs(x2 - x1) < mConfig.getFontSize()) {
            return false;
        }
        if (velocityX < 0) {
            onNextPage(x2, y2);
        } else {
            onPrevPage(x2, y2);
        }
        return true;
    }

    /** Sideways drags are the GalleryManager's; in scroll mode (effect 3) an up or down drag turns a page, once a drag. */
    public boolean onScroll(int x1, int y1, int x2, int y2, float distanceX, float distanceY) {
        if (mEffectMode != 3 || !mOpened || mPage == null || mIsAutoScrolling || Math.abs(y2 - y1) <= Math.abs(x2 - x1)) {
            return false;
        }
        if (!mScrollTurned && Math.abs(y2 - y1) > mHeight / 8) {
            mScrollTurned = true;
            if (y2 < y1) {
                onNextPage(x2, y2);
            } else {
                onPrevPage(x2, y2);
            }
        }
        return true;
    }

    /** A long press selects the sentence under the finger and asks for the selection menu. */
    public boolean onLongPress(int x, int y) {
        if (!mOpened || mPage == null || mIsAutoScrolling || mDragDir != 0) {
            return false;
        }
        int offset = offsetAt(x, y, false);
        if (offset < 0) {
            return false;
        }
        String text = textOf(mChap);
        int start = offset;
        while (start > mPage.start && text.charAt(start - 1) != '\n' && SENTENCE_END.indexOf(text.charAt(start - 1)) < 0) {
            start--;
        }
        int end = offset;
        while (end < mPage.end && text.charAt(end) != '\n') {
            end++;
            if (SENTENCE_END.indexOf(text.charAt(end - 1)) >= 0) {
                break;
            }
        }
        while (end < mPage.end && CLOSING_QUOTES.indexOf(text.charAt(end)) >= 0) {
            end++;
        }
        if (end <= start) {
            return false;
        }
        mSelStart = start;
        mSelEnd = end;
        mSelecting = true;
        renderCurrent();
        showSelectionMenu();
        return true;
    }

    public boolean onTwoFingerPress(int x1, int y1, int x2, int y2) {
        return false;
    }

    /**
     * Page keys (volume when the settings let it, arrows, page up/down, space); while auto scroll runs, volume up
     * and down ask the reader for a faster or slower scroll. Other keys are not taken.
     */
    public boolean onKey(int keyCode, int action) {
        boolean next = keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_PAGE_DOWN
                || keyCode == KeyEvent.KEYCODE_SPACE;
        boolean prev = keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_PAGE_UP;
        boolean volume = keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP;
        if (!mOpened || mPage == null || !next && !prev
                || volume && !ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey) {
            return false;
        }
        if (action == KeyEvent.ACTION_DOWN && volume && mIsAutoScrolling) {
            // while auto scroll runs the volume keys change its speed
            send(next ? MSG_SCROLL_SLOWER : MSG_SCROLL_FASTER, 0, 0, null);
        } else if (action == KeyEvent.ACTION_DOWN) {
            if (next) {
                onNextPage(0, 0);
            } else {
                onPrevPage(0, 0);
            }
        }
        return true;
    }

    /** The offset of the character at (x, y) on the shown page; -1 off the text unless nearest. */
    private int offsetAt(int x, int y, boolean nearest) {
        if (mPage == null || mPage.lines.isEmpty()) {
            return -1;
        }
        TxtPage.Line found = null;
        float best = Float.MAX_VALUE;
        for (TxtPage.Line line : mPage.lines) {
            float d = y < line.top ? line.top - y : y > line.bottom ? y - line.bottom : 0;
            if (d < best) {
                best = d;
                found = line;
            }
        }
        if (!nearest && best > mConfig.getFontSize() * mConfig.getLineSpace() + 1) {
            return -1;
        }
        if (found.end <= found.start) {
            return nearest ? found.start : -1;
        }
        float dx = x - found.x;
        if (dx < 0) {
            return nearest ? found.start : -1;
        }
        int n = paintOf(found).breakText(displayText(mChap), found.start, found.end, true, dx, null);
        if (!nearest && n >= found.end - found.start
                && dx > paintOf(found).measureText(displayText(mChap), found.start, found.end)) {
            return -1;
        }
        return Math.min(found.start + n, found.end - 1);
    }

    // ---- selection and highlights

    private void showSelectionMenu() {
        List<RectF> rects = rangeRects(mPage, displayText(mChap), mSelStart, mSelEnd);
        if (rects.isEmpty() || mHighLighter == null) {
            return;
        }
        RectF first = rects.get(0);
        RectF last = rects.get(rects.size() - 1);
        mHighLighter.showMenu(new TwoPointF(first.left, first.top, last.right, last.bottom));
    }

    private void exitSelection(boolean hideMenu) {
        if (!mSelecting) {
            return;
        }
        mSelecting = false;
        mGrab = 0;
        renderCurrent();
        if (hideMenu && mHighLighter != null) {
            mHighLighter.hideMenu();
        }
    }

    /** Drops the selection. */
    public void exitHighlight() {
        exitSelection(false);
    }

    /** Selects paragraph paraId (0-based) of the shown chapter; nothing for another id. */
    public void highlightParagraph(int paraId) {
        if (!mOpened || mPage == null) {
            return;
        }
        TxtBook.Chapter c = chapter(mChap);
        if (paraId < 0 || paraId >= c.paraStarts.length) {
            exitSelection(false);
            return;
        }
        mSelStart = c.paraStarts[paraId];
        mSelEnd = c.paraEnd(paraId);
        mSelecting = mSelEnd > mSelStart;
        renderCurrent();
    }

    /** The selected text ("" without a selection). */
    public String getHighlightContent(int type, int flag) {
        return mSelecting ? textOf(mChap).substring(mSelStart, mSelEnd) : "";
    }

    /** The selection's start or end position (the page's without a selection). */
    public String getHighlightPosition(boolean start) {
        if (!mSelecting) {
            return start ? getPageMinPosition() : getPageMaxPosition();
        }
        return createPosition(mChap, start ? mSelStart : mSelEnd, !start);
    }

    public int getHighlightParagraphChapterIndex() {
        return mChap;
    }

    /** The paragraph of the selection, or of the last one or the highlight tapped on this page; else the page's first. */
    public int getHighlightParagraphID() {
        return mOpened ? chapter(mChap).paraAt(mSelEnd > mSelStart ? mSelStart : pageStart()) : 0;
    }

    public int getHighlightParagraphSrcOff() {
        if (!mOpened) {
            return 0;
        }
        int offset = mSelEnd > mSelStart ? mSelStart : pageStart();
        TxtBook.Chapter c = chapter(mChap);
        return offset - c.paraStarts[c.paraAt(offset)];
    }

    /** Whether the selection's start (0) or end (1) lies in a highlight already there. */
    public boolean isHighlightOverlap(int which) {
        if (!mSelecting) {
            return false;
        }
        int offset = which == 0 ? mSelStart : mSelEnd - 1;
        for (BookHighLight item : mHighlights) {
            int[] range = rangeInChapter(item, mChap);
            if (range != null && offset >= range[0] && offset < range[1]) {
                return true;
            }
        }
        return false;
    }

    /** Whether the text is one word (short, without blanks or punctuation), as a dictionary looks words up. */
    public boolean isStringParticiple(String text) {
        if (TextUtils.isEmpty(text) || text.length() > 20) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '-' && c != '\'') {
                return false;
            }
        }
        return text.charAt(0) >= 0x2E80 ? text.length() <= 6 : true;
    }

    /** Keeps a highlight to draw on its pages (its colour and kind are read when drawn). */
    public void addHighlightItem(BookHighLight item) {
        removeHighlightItem(item.id);
        mHighlights.add(item);
        renderCurrent();
    }

    public void removeHighlightItem(long id) {
        for (int i = mHighlights.size() - 1; i >= 0; i--) {
            if (mHighlights.get(i).id == id) {
                mHighlights.remove(i);
            }
        }
        renderCurrent();
    }

    /** A kept highlight changed (colour or kind): it is drawn anew. */
    public void editHighlightItem(long id, int oldType, int newType) {
        for (BookHighLight item : mHighlights) {
            if (item.id == id) {
                item.type = newType;
            }
        }
        renderCurrent();
    }

    public void clearHighlightItems() {
        mHighlights.clear();
        renderCurrent();
    }

    /** Marks every place of the keyword on the pages (search results). */
    public void enterSearchHighlight(String keyword) {
        mSearchKeyword = keyword;
        renderCurrent();
    }

    public void exitSearchHighlight() {
        mSearchKeyword = null;
        renderCurrent();
    }

    // ---- keywords

    private void loadKeywords(int chap) {
        if (mKeywordChap == chap) {
            return;
        }
        mKeywordChap = chap;
        mKeywords.clear();
        List<String> words = mKeywordCallback == null ? null : mKeywordCallback.loadChapterGraphKeyword(chap);
        if (words != null) {
            for (String w : words) {
                if (!TextUtils.isEmpty(w)) {
                    mKeywords.add(w);
                }
            }
        }
    }

    public void refreshGraphKeywordHighLight() {
        mKeywordChap = -1;
        renderCurrent();
    }

    public String getGraphKeywordContent(int index) {
        loadKeywords(mChap);
        return index >= 0 && index < mKeywords.size() ? mKeywords.get(index) : "";
    }

    // ---- auto scroll

    /** Starts auto scroll (the page sweeps or scrolls to the next one); nothing at the book's end. */
    public void onTryStartAutoScroll() {
        if (!mOpened || mPage == null || mIsAutoScrolling || nextOf(mPage) == null) {
            return;
        }
        exitSelection(true);
        mIsAutoScrolling = true;
        mAutoSuspended = false;
        mScrollProgress = 0;
        prepareSide(nextOf(mPage));
        mTimer.removeCallbacks(mScrollTick);
        mTimer.postDelayed(mScrollTick, TICK_MS);
        send(MSG_SCREEN_ON, 0, 0, null);
    }

    public void onSuspendAutoScroll() {
        mAutoSuspended = true;
        mTimer.removeCallbacks(mScrollTick);
    }

    public void onResumeAutoScroll() {
        mAutoSuspended = false;
        if (mIsAutoScrolling) {
            mTimer.removeCallbacks(mScrollTick);
            mTimer.postDelayed(mScrollTick, TICK_MS);
        }
    }

    /** Stops auto scroll; the reader is told when it was running. */
    public void onStopAutoScroll() {
        boolean was = mIsAutoScrolling;
        stopScroll();
        if (was) {
            send(MSG_AUTO_SCROLL_QUIT, 0, 0, null);
        }
    }

    private void stopScroll() {
        mTimer.removeCallbacks(mScrollTick);
        mIsAutoScrolling = false;
        mScrollProgress = 0;
        mSidePage = null;
        invalidateView();
    }

    /** The speed: 1 (a page in about two seconds) to 100 (about half a minute). */
    public void setConfigScrollSpeed(int speed) {
        mScrollSpeed = Math.max(1, Math.min(100, speed));
    }

    /** 0: the next page sweeps down over the page; 1: the text scrolls up. */
    public void setConfigScrollMode(int mode) {
        mScrollMode = mode;
    }

    public void reloadScrollEffect() {
        invalidateView();
    }

    private void scrollTick() {
        if (!mIsAutoScrolling || mAutoSuspended || mPage == null) {
            if (!mIsAutoScrolling) {
                stopScroll();
            }
            return;
        }
        mScrollProgress += TICK_MS / (1500f + mScrollSpeed * 300f);
        if (mScrollProgress >= 1f) {
            mScrollProgress = 0;
            TxtPage next = nextOf(mPage);
            if (next == null) {
                onStopAutoScroll();
                return;
            }
            turnTo(next);
            if (nextOf(mPage) == null) {
                onStopAutoScroll();
                return;
            }
        }
        invalidateView();
        mTimer.postDelayed(mScrollTick, TICK_MS);
    }

    // ---- pages the engine might insert (fee pages, ads)

    public boolean isHtmlFeePageCur() {
        return mOpened && mFeeTexts.containsKey(mChap);
    }

    public boolean isOnlyContainChapterPatchCur() {
        return false;
    }

    public boolean isCurtPageSupportWriteIdea() {
        return mOpened && mPage != null && !isHtmlFeePageCur();
    }

    /** Whether the chapter (index) of an online book is still its placeholder; a text book has every chapter. */
    public boolean isMissingChap(int chapterId) {
        return mBook != null && mBook.isMissing(chapterId);
    }

    /** The ad items of a page of the shown chapter (only the shown page has them). */
    public JNIAdItem[] getPageAdList(int pageIndex) {
        return mPage != null && pageIndex == mPage.index ? mCurAdItems : new JNIAdItem[0];
    }

    /** The type of the last ad item of the shown page, -1 without one. */
    public int getLashAdTypeCur() {
        return mCurAdItems.length == 0 ? -1 : mCurAdItems[mCurAdItems.length - 1].adType;
    }

    /** Asks the reader again for the shown page's ad items. */
    public void reloadChapterPatchItem(boolean all) {
        if (mPage != null) {
            firePageShown(false);
            renderCurrent();
        }
    }

    /** Asks the reader again for the fee pages of the given chapters (all when null). */
    public void reloadFeeHtml(int[] chapters) {
        if (chapters == null) {
            mPages.clear();
        } else {
            for (int chap : chapters) {
                mPages.remove(chap);
            }
        }
        if (mOpened && mPage != null) {
            int offset = mPage.start;
            mPage = null;
            mOffset = offset;
            showPage(pageAt(mChap, offset), false);
        }
    }

    // ---- the catalog

    /** The catalog the app keeps for online books starts (the engine's own chapters stay for a text book). */
    public void clearCatalogList() {
        mCatalogPending.clear();
    }

    public void addCatalogStart(int bookId, int version) {
        mCatalogPending.clear();
    }

    public void addCatalogItem(String name, int wordCount, int chapIndex, int editVersion, boolean deleted) {
        EBK3ChapterItem item = new EBK3ChapterItem();
        item.mId = chapIndex;
        item.mName = name;
        item.mLevel = 1;
        item.mWordCount = wordCount;
        item.mEditVersion = editVersion;
        item.mDeleted = deleted;
        mCatalogPending.add(item);
    }

    public void addCatalogData(int chapIndex, int level, String[] files, int[] words, int[] sizes) {
        for (ChapterItem item : mCatalogPending) {
            if (item.mId == chapIndex) {
                item.mLevel = level;
            }
        }
    }

    public void addCatalogOver() {
        mCatalog.clear();
        mCatalog.addAll(mCatalogPending);
        mCatalogPending.clear();
    }

    /** Whether the app's catalog is complete (the book has ended). */
    public void setCatalogStatus(boolean complete) {
        mCatalogComplete = complete;
    }

    public void setCatalogUpdated() {
        renderCurrent();
    }

    public int getCatalogCount() {
        return mCatalog.isEmpty() ? getChapterCount() : mCatalog.size();
    }

    /** The catalog entry at position (a ChapterItem). */
    public ChapterItem getCatalogItemByPositon(int position) {
        if (!mCatalog.isEmpty()) {
            return mCatalog.get(Math.max(0, Math.min(position, mCatalog.size() - 1)));
        }
        return new ChapterItem(position, getChapterName(position), 1);
    }

    public ChapterItem getCatalogItemCur() {
        return getCatalogItemByPositon(mChap);
    }

    public boolean isCatalogFirstThreadSafety(int catalogIndex, int chapterIndex) {
        return chapterIndex == 0;
    }

    public boolean isCatalogTailThreadSafety(int catalogIndex, int chapterIndex) {
        return chapterIndex == getCatalogCount() - 1;
    }

    public int getChapterSubIndexThreadSafety(int catalogIndex, int chapterIndex) {
        return 0;
    }

    /** The text of chapter chap ("" when there is none). */
    public String getChapterContent(int chap) {
        return !mOpened || chap < 0 || chap >= getChapterCount() ? "" : textOf(chap);
    }

    // ---- listening

    /** The position of the character offset chars into paragraph paraIndex of a chapter; "" when none. */
    public String getTwsParaPosition(int chapterIndex, long offset, int paraIndex) {
        if (!mOpened || chapterIndex < 0 || chapterIndex >= getChapterCount()) {
            return "";
        }
        TxtBook.Chapter c = chapter(chapterIndex);
        if (paraIndex < 0 || paraIndex >= c.paraStarts.length || offset < 0
                || offset > c.paraEnd(paraIndex) - c.paraStarts[paraIndex]) {
            return "";
        }
        return createPosition(chapterIndex, c.paraStarts[paraIndex] + (int) offset, false);
    }

    /** {chapter, paragraph, offset in it} of the shown page's first character. */
    public int[] getTwsParaIndexCur() {
        if (!mOpened) {
            return new int[]{0, 0, 0};
        }
        TxtBook.Chapter c = chapter(mChap);
        int offset = Math.min(pageStart(), c.text.length());
        int para = c.paraAt(offset);
        return new int[]{mChap, para, offset - c.paraStarts[para]};
    }
}
