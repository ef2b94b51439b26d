package book;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;

import ic.BookBrowserController;

/** An online EBK3 book (type 10): its chapters are files fetched one by one, numbered from 1. */
public class ChapterFeeController extends BookBrowserController {

    public ChapterFeeController(BookItem item) {
        super(item);
    }

    @Override
    public int toChapterId(int coreIndex) {
        return toChapterIndex(coreIndex) + 1;
    }

    /** A chapter not here yet, which has to be fetched (and paid for) before it can be read. */
    @Override
    public boolean isChapterLocked(int index) {
        return !FILE.isExist(PATH.getChapPathName(mBookItem.mBookID, toChapterId(index)));
    }

    @Override
    public boolean isChapterLoaded() {
        return isBookOpened() && !isChapterLocked(getChapterIndex());
    }

    @Override
    public boolean isLocalBook() {
        return false;
    }
}
