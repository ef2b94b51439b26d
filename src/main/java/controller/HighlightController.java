package controller;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.read.Book.BookItem;

import ic.BookBrowserController;

/** An EPUB (type 5), whose notes can take a whole paragraph at once; a server EPUB is a publisher's fine book. */
public class HighlightController extends BookBrowserController {

    public HighlightController(BookItem item) {
        super(item);
    }

    @Override
    public boolean isFineBook() {
        return mBookItem.mBookID > 0;
    }

    /**
     * Stores the paragraph the engine has selected as a highlight of the colour. The stored highlight, or one
     * with id -1 when the paragraph was highlighted already.
     */
    public BookHighLight createParagraphHighlight(String remark, int color, boolean refresh) {
        long id = addHighlight(remark, color);
        BookHighLight highLight = id < 0 ? null : DBAdapter.getInstance().queryHighLightByKeyID(id);
        if (highLight == null) {
            highLight = new BookHighLight();
            highLight.id = -1;
        }
        if (refresh) {
            reloadPage(0, 0);
        }
        return highLight;
    }
}
