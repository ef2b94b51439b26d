package book;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;

import ic.BookBrowserController;

/** A serialized EPUB (type 24): the book is its catalog, and each chapter is a file fetched when it is read. */
public class CatalogReadController extends BookBrowserController {

    public CatalogReadController(BookItem item) {
        super(item);
    }

    /** The chapter's file is not here yet. */
    public boolean needsDownload(int index) {
        return !FILE.isExist(PATH.getSerializedEpubChapPathName(mBookItem.mBookID, index));
    }

    @Override
    public boolean isChapterLocked(int index) {
        return needsDownload(index);
    }


    /** The catalog holds every chapter the book will have. */
    public boolean isCatalogCompleted() {
        return mBookItem.isEnd();
    }


    @Override
    public boolean isChapterLoaded() {
        return isBookOpened() && !needsDownload(getChapterIndex());
    }

    @Override
    public boolean isLocalBook() {
        return false;
    }
}
