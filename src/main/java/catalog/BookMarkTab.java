package catalog;

import android.content.Context;
import android.text.format.DateFormat;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.ui.window.WindowUIChapList;

import java.util.List;

import ic.BookBrowserController;

/** The catalogue's bookmarks: the text at each mark and when it was made; the list keeps its place between openings. */
public class BookMarkTab extends CatalogTab {
    private final BookBrowserController mController;

    public BookMarkTab(Context context, int fontColor, CatalogListener listener, BookBrowserController controller) {
        super(context, fontColor, R.string.catalog_empty_bookmark, listener);
        mController = controller;
    }

    @Override
    protected List<?> load() {
        return mController.getBookMarks();
    }

    @Override
    public void refresh() {
        super.refresh();
        mListView.setSelectionFromTop(WindowUIChapList.gMarkLastIndex, WindowUIChapList.gMarkLastOffset);
    }

    /** Remembers where the list is scrolled to, for the next opening. */
    public void savePosition() {
        WindowUIChapList.gMarkLastIndex = mListView.getFirstVisiblePosition();
        WindowUIChapList.gMarkLastOffset = mListView.getChildCount() > 0 ? mListView.getChildAt(0).getTop() : 0;
    }

    @Override
    protected void bind(TextView title, TextView detail, Object item, int position) {
        BookMark mark = (BookMark) item;
        title.setText(mark.mSummary);
        detail.setText(DateFormat.format("yyyy-MM-dd HH:mm", mark.mDate));
    }
}
