package ic;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.FILE;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import book.CatalogReadController;
import book.ChapterFeeController;
import book.OnlineReadPresenter;
import bookcontroller.CircleBookController;
import controller.HighlightController;
import idea.IdeaMarkController;

/**
 * The reader's book: the bridge between the reading screen and the layout engine. It holds the book as the
 * shelf store keeps it, opens it through the engine where reading was left, moves through pages and
 * chapters, and keeps the reading position, bookmarks and highlights in the store. open() picks the
 * subclass for the kind of book.
 */
public class BookBrowserController {
    /** Reading this long (ms) in one sitting counts as having read the book. */
    private static final long READ_ENOUGH_TIME = 60 * 1000;

    protected final BookItem mBookItem;
    protected LayoutCore mCore;
    /** The position the menu's seek started from, where Reset goes back to. */
    private String mStartPosition;
    /** The chapter the screen shows, kept while the engine has none. */
    private int mChapIndex;
    private boolean mChapterFeeFlag;
    private final boolean mFirstOpen;
    private long mOpenTime;
    private float mOffsetX;
    private float mOffsetY;
    private WeakReference<IdeaMarkController> mIdeaMarkRef;

    protected BookBrowserController(BookItem item) {
        mBookItem = item;
        mFirstOpen = item.mReadPosition == null;
        mOpenTime = System.currentTimeMillis();
        if (item.mReadPosition != null) {
            mChapIndex = Math.max(0, core.getPositionChapIndex(item.mReadPosition));
        }
    }

    /** The controller of the book file, its record taken from the shelf store (made there when new); null without a file. */
    public static BookBrowserController open(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        BookItem item = DBAdapter.getInstance().queryBook(path);
        if (item == null) {
            item = new BookItem(path);
            DBAdapter.getInstance().insertBook(item);
        }
        if (item.mType == 24) {
            return new CatalogReadController(item);
        } else if (item.mType == 10) {
            return new ChapterFeeController(item);
        } else if (item.mResourceType == 2) {
            return new CircleBookController(item);
        } else if (item.mType == 5) {
            return new HighlightController(item);
        } else if (item.mBookID > 0) {
            return new OnlineReadPresenter(item);
        }
        return new BookBrowserController(item);
    }

    /** Deletes what was worked out of the book and kept beside it (its layout cache); no book, nothing. */
    public static void clearCache(BookItem book) {
        if (book != null && book.mFile != null) {
            FILE.delete(PATH.getBookCachePathNamePostfix(book.mFile));
        }
    }

    /** Gives the book up: its cache goes, and so does its record when it is not on the shelf. */
    public static void releaseBook(BookItem book) {
        clearCache(book);
        if (book != null && book.mFile != null && DBAdapter.getInstance().queryBookUrl(book.mFile) == null) {
            DBAdapter.getInstance().deleteBook(book.mID);
        }
    }

    public void setLayoutCore(LayoutCore layoutCore) {
        mCore = layoutCore;
    }

    /** Opens the book in the engine where reading was left. */
    public boolean openBook() {
        mOpenTime = System.currentTimeMillis();
        boolean opened = mCore.openBook(mBookItem.mFile, mBookItem.mType, mBookItem.mReadPosition);
        if (opened) {
            reloadHighlights();
        }
        return opened;
    }

    public BookItem getBookItem() {
        return mBookItem;
    }

    public int getBookType() {
        return mBookItem.mType;
    }

    public boolean isBookOpened() {
        return mCore != null && mCore.isBookOpened();
    }

    /** Whether the current chapter's text is there; a local book's always is once opened. */
    public boolean isChapterLoaded() {
        return isBookOpened();
    }

    /** The book is not (yet) open in the engine. */
    public boolean isBusy() {
        return !isBookOpened();
    }

    /** The book was never read before this opening. */
    public boolean isFirstOpen() {
        return mFirstOpen;
    }

    /** The book's file is gone. */
    public boolean isInvalid() {
        return !new File(mBookItem.mFile).exists();
    }

    /** The book is read without being on the shelf. */
    public boolean isTemporary() {
        return mBookItem.mShelfHide || DBAdapter.getInstance().queryBookUrl(mBookItem.mFile) == null;
    }

    /** A book from this device, not from the server. */
    public boolean isLocalBook() {
        return mBookItem.mBookID <= 0;
    }

    /** No more chapters are to come. */
    public boolean isFinished() {
        return mBookItem.isEnd();
    }

    /** Reading is on the last page of the book. */
    public boolean isBookEnd() {
        return isBookOpened() && !mCore.hasNextChap() && mCore.isChapTailPageCur();
    }

    /** The book was read long enough, or far enough, to count as read. */
    public boolean isReadEnough() {
        return System.currentTimeMillis() - mOpenTime >= READ_ENOUGH_TIME
                || isBookOpened() && mCore.getPositionPercent() >= 0.1f;
    }

    public void setChapterFeeFlag(boolean flag) {
        mChapterFeeFlag = flag;
    }

    public void setIdeaMarkRef(WeakReference<IdeaMarkController> ref) {
        mIdeaMarkRef = ref;
    }

    public void setOffset(float x, float y) {
        mOffsetX = x;
        mOffsetY = y;
    }

    /** Writes the book's fields back to the shelf store. */
    public void refresh(boolean reload) {
        DBAdapter.getInstance().updateBook(mBookItem);
    }

    // ---- the kind of book ----

    /** A finely typeset (publisher) book, whose own fonts may be switched for the system's. */
    public boolean isFineBook() {
        return false;
    }

    /** Pages laid out by the book itself (PDF), not reflowed. */
    public boolean isFixedLayoutBook() {
        return mBookItem.mType == 12;
    }

    /** Whether the book sets its own text direction. */
    public boolean hasLayoutSetting() {
        return false;
    }

    /** The book's own text direction is vertical. */
    public boolean isVerticalLayout() {
        return false;
    }

    /** Reading goes vertically: the book's own direction, else the setting. */
    public boolean isVertical() {
        return hasLayoutSetting() ? isVerticalLayout() : ConfigMgr.getInstance().getReadConfig().mIsVLayout;
    }

    public boolean canChangeLayout() {
        return !isFixedLayoutBook() && !hasLayoutSetting();
    }

    /** Non-zero when the book forbids changing the text direction. */
    public int getLayoutLock() {
        return hasLayoutSetting() ? 1 : 0;
    }

    public boolean canSwitchLanguage() {
        return !isFixedLayoutBook();
    }

    public boolean canCopy() {
        return true;
    }

    public boolean isScreenDirectionLocked() {
        return false;
    }

    /** Books with embedded fonts are checked for fonts the engine lacks. */
    public boolean needCheckFonts() {
        return mBookItem.mType == 5;
    }

    public boolean isTtsEnabled() {
        return !isFixedLayoutBook();
    }

    /** Whether pages carry a bottom info line of the book's own. */
    public boolean hasBottomInfo() {
        return false;
    }

    /** A chapter that has to be bought before it can be read; a local book has none. */
    public boolean isChapterLocked(int index) {
        return false;
    }

    /** What was bought of the book; nothing (the pay stand-in answers unpaid, local books cost nothing). */
    public ChapPackFeeInfo getPurchaseInfo(boolean refresh) {
        return null;
    }

    // ---- moving through the book ----

    public void nextPage(int x, int y) {
        mCore.onNextPage(x, y);
    }

    public void prevPage(int x, int y) {
        mCore.onPrevPage(x, y);
    }

    public boolean hasNextChapter() {
        return mCore.hasNextChap();
    }

    public boolean hasPrevChapter() {
        return mCore.hasPrevChap();
    }

    public void nextChapter() {
        if (hasNextChapter()) {
            mCore.onGotoChap(getChapterIndex() + 1);
        }
    }

    public void prevChapter() {
        if (hasPrevChapter()) {
            mCore.onGotoChap(getChapterIndex() - 1);
        }
    }

    public void jumpToPage(int page) {
        mCore.onGotoPage(page);
    }

    /** Goes to the part (0 to 1) of the whole book. */
    public void jumpToPercent(float percent) {
        mCore.onGotoPercent(Math.max(0f, Math.min(1f, percent)));
    }

    public void jumpToPosition(String position) {
        mCore.onGotoPosition(position);
    }

    /** Lays the current page out again (after a change of what it shows). */
    public void reloadPage(int x, int y) {
        if (isBookOpened()) {
            mCore.onRefreshPage(true);
        }
    }

    /** The pages of the book (page-number progress). */
    public int getPageCount() {
        return isBookOpened() ? mCore.getBookPageCount() : 0;
    }

    // ---- positions ----

    /** Where the book opens: where reading was left, null from the start. */
    public String getPosition() {
        return mBookItem.mReadPosition;
    }

    /** Opens the book at the position, kept as where reading was left. */
    public void setPosition(String position) {
        setPositionLocal(position);
        savePosition(position);
    }

    /** Opens the book at the position, without storing it. */
    public void setPositionLocal(String position) {
        mBookItem.mReadPosition = position;
        mChapIndex = Math.max(0, core.getPositionChapIndex(position));
    }

    /** Stores the position as where reading was left. */
    public void savePosition(String position) {
        mBookItem.mReadPosition = position;
        DBAdapter.getInstance().updateReadPosition(mBookItem.mID, position, mBookItem.mReadPercent);
    }

    /** Stores the engine's position as where reading was left (when the screen pauses or closes). */
    public void saveReadPosition(float x, float y) {
        if (!isBookOpened()) {
            return;
        }
        String position = mCore.getPosition();
        if (position != null) {
            mBookItem.mReadPercent = mCore.getPositionPercent();
            mBookItem.mReadTime = System.currentTimeMillis();
            savePosition(position);
        }
    }

    /** Same as saveReadPosition(0, 0). */
    public void syncReadPosition() {
        saveReadPosition(0f, 0f);
    }

    /** The engine's position now, "" before the book is open. */
    public String getCurrentPosition() {
        String position = mCore == null ? null : mCore.getPosition();
        return position == null ? "" : position;
    }

    /** The start of the current chapter. */
    public String getChapterStartPosition() {
        return core.createPosition(getChapterIndex(), 0, false);
    }

    /** Keeps the position a seek from the menu starts from, for Reset. */
    public void recordPosition(String position) {
        mStartPosition = position;
    }

    /** The position kept by recordPosition, "" when none. */
    public String getStartPosition() {
        return mStartPosition == null ? "" : mStartPosition;
    }

    /** The position kept by recordPosition, null when none. */
    public String getSavedPosition() {
        return mStartPosition;
    }

    // ---- chapters ----

    /** The current chapter (from 0): the engine's, else the one kept. */
    public int getChapterIndex() {
        return isBookOpened() ? mCore.getChapIndexCur() : mChapIndex;
    }

    /** Keeps the chapter the screen shows. */
    public void setChapIndex(int index) {
        mChapIndex = index;
    }

    public int getChapterCount() {
        return isBookOpened() ? mCore.getCatalogCount() : mBookItem.mChapterCount;
    }

    public int getFirstChapIndex() {
        return 0;
    }

    /** The engine's chapter index as the book's; the same for a book the engine reads whole. */
    public int toChapterIndex(int coreIndex) {
        return coreIndex;
    }

    /** The id of the engine's chapter; a local book's chapters are numbered from 0. */
    public int toChapterId(int coreIndex) {
        return toChapterIndex(coreIndex);
    }

    /** The id of the current chapter. */
    public int getChapterId() {
        return toChapterId(getChapterIndex());
    }

    /** The chapter's number as shown (from 1). */
    public int getChapterNumber(int coreIndex) {
        return toChapterIndex(coreIndex) + 1;
    }

    /** A chapter's key in caches: the book and the chapter id. */
    public String getChapterKey(int coreIndex) {
        return (isLocalBook() ? mBookItem.mFile : String.valueOf(mBookItem.mBookID)) + "_" + toChapterId(coreIndex);
    }

    /** The book's chapters as the engine read them. */
    public List<ChapterItem> getCatalog(boolean refresh) {
        ArrayList<ChapterItem> chapters = new ArrayList<ChapterItem>();
        int count = isBookOpened() ? mCore.getCatalogCount() : 0;
        for (int i = 0; i < count; i++) {
            chapters.add(mCore.getCatalogItemByPositon(i));
        }
        return chapters;
    }

    /** The book id a catalog given to the engine starts with (its chapter count: getChapterCount()). */
    public int getCatalogStartId() {
        return mBookItem.mBookID;
    }

    /** The version of the book's catalog; a local book's never changes. */
    public int getCatalogVersion() {
        return 0;
    }

    // ---- bookmarks ----

    public ArrayList<BookMark> getBookMarks() {
        return DBAdapter.getInstance().queryBookMarks(mBookItem.mID);
    }

    /** Whether the current page holds a bookmark. */
    public boolean hasBookMark(String summary, float x, float y) {
        if (!isBookOpened()) {
            return false;
        }
        for (BookMark mark : getBookMarks()) {
            if (mCore.isPositionInCurPage(mark.mPositon)) {
                return true;
            }
        }
        return false;
    }

    /** Marks the current page, summed up by summary or else by the page's start. */
    public boolean addBookMark(String summary, float x, float y) {
        if (!isBookOpened() || mCore.getPosition() == null) {
            return false;
        }
        BookMark mark = new BookMark();
        mark.mBookID = mBookItem.mID;
        mark.mPositon = mCore.getPosition();
        mark.mSummary = summary != null ? summary : pageSummary();
        mark.mChapterName = mCore.getChapterNameCur();
        mark.mPercent = mCore.getPositionPercent();
        mark.mDate = System.currentTimeMillis();
        return DBAdapter.getInstance().insertBookMark(mark) > 0;
    }

    public boolean deleteBookMarks(ArrayList<BookMark> marks) {
        boolean deleted = true;
        for (BookMark mark : marks) {
            deleted &= DBAdapter.getInstance().deleteBookMark(mark.mID);
        }
        return deleted;
    }

    /** The start of the page's text on one line, at most 100 characters. */
    private String pageSummary() {
        String text = mCore.getPageContent();
        if (text == null) {
            return "";
        }
        text = text.replaceAll("\\s+", " ").trim();
        return text.length() > 100 ? text.substring(0, 100) : text;
    }

    // ---- highlights and notes ----

    /** Puts the book's stored highlights into the engine. */
    public void reloadHighlights() {
        if (mCore == null) {
            return;
        }
        for (BookHighLight highLight : DBAdapter.getInstance().queryHighLightsList(mBookItem.mID)) {
            mCore.addHighlightItem(highLight);
        }
    }

    /** Stores the engine's selection as a highlight of the colour; its id, or -1 when it is there already. */
    public long addHighlight(String remark, int color) {
        String start = mCore.getHighlightPosition(true);
        String end = mCore.getHighlightPosition(false);
        String unique = mBookItem.mBookID + "_" + start + end;
        if (start == null || end == null) {
            return -1;
        }
        // Local books all have book id 0: the book's own highlights tell whether the passage has one.
        for (BookHighLight kept : DBAdapter.getInstance().queryHighLightsList(mBookItem.mID)) {
            if (start.equals(kept.positionS) && end.equals(kept.positionE)) {
                return -1;
            }
        }
        BookHighLight highLight = new BookHighLight();
        highLight.bookId = mBookItem.mBookID;
        highLight.unique = unique;
        highLight.positionS = start;
        highLight.positionE = end;
        highLight.summary = mCore.getHighlightContent(-1, 0);
        highLight.remark = remark;
        highLight.hasRemark = remark != null && remark.length() > 0;
        highLight.color = color;
        highLight.style = System.currentTimeMillis();
        long id = DBAdapter.getInstance().insertHighLight(mBookItem.mID, highLight);
        if (id >= 0) {
            mCore.addHighlightItem(highLight);
        }
        return id;
    }

    public void changeHighlightColor(BookHighLight highLight, int color) {
        highLight.color = color;
        DBAdapter.getInstance().updateHighLight(highLight);
        // the engine draws the item it was given: it gets the changed one
        mCore.addHighlightItem(highLight);
    }

    public void deleteHighlight(BookHighLight highLight) {
        DBAdapter.getInstance().deleteHighLight(highLight.id);
        mCore.removeHighlightItem(highLight.id);
    }

    /** Erases with the selection (the menu's rubber): the stored highlights it overlaps go, notes and all; then the selection. */
    public void deleteSelection() {
        if (mCore.isSelecting()) {
            String start = mCore.getHighlightPosition(true);
            String end = mCore.getHighlightPosition(false);
            IdeaMarkController ideaMark = mIdeaMarkRef == null ? null : mIdeaMarkRef.get();
            for (BookHighLight highLight : DBAdapter.getInstance().queryHighLightsList(mBookItem.mID)) {
                if (core.comparePosition(highLight.positionS, end) < 0 && core.comparePosition(start, highLight.positionE) < 0) {
                    deleteHighlight(highLight);
                    if (ideaMark != null) {
                        ideaMark.removeIdea(highLight);
                    }
                }
            }
        }
        mCore.exitHighlight();
    }

    public void updateRemark(BookHighLight highLight, String remark) {
        highLight.remark = remark;
        highLight.hasRemark = remark != null && remark.length() > 0;
        DBAdapter.getInstance().updateHighLight(highLight);
        mCore.addHighlightItem(highLight);
    }

    public void updateRemark(LocalIdeaBean idea, String remark) {
        if (idea instanceof BookHighLight) {
            updateRemark((BookHighLight) idea, remark);
        } else {
            idea.remark = remark;
        }
    }

    /** An idea changed elsewhere: the page and the idea marks show it as it is now. */
    public void updateIdea(LocalIdeaBean idea) {
        if (idea instanceof BookHighLight && mCore != null) {
            BookHighLight highLight = (BookHighLight) idea;
            mCore.editHighlightItem(highLight.id, highLight.getType(), highLight.getType());
        }
        IdeaMarkController ideaMark = mIdeaMarkRef == null ? null : mIdeaMarkRef.get();
        if (ideaMark != null) {
            ideaMark.refresh();
        }
    }
}
