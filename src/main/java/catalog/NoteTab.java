package catalog;

import android.content.Context;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.ui.window.WindowUIChapList;

import java.util.ArrayList;
import java.util.List;

import database.IdeaDbManager;
import ic.BookBrowserController;

/**
 * The catalogue's notes: the book's highlights (the marked text and the note on it) and its page notes (the
 * chapter and the note); the list keeps its place between openings.
 */
public class NoteTab extends CatalogTab {
    private final BookBrowserController mController;

    public NoteTab(Context context, int fontColor, CatalogListener listener, BookBrowserController controller) {
        super(context, fontColor, R.string.catalog_empty_note, listener);
        mController = controller;
    }

    @Override
    protected List<?> load() {
        BookItem book = mController.getBookItem();
        List<Object> notes = new ArrayList<Object>();
        notes.addAll(DBAdapter.getInstance().queryHighLightsList(book.mID));
        notes.addAll(IdeaDbManager.getInstance().queryPercentIdeas(book.mID));
        return notes;
    }

    /** The notes shown, highlights first. */
    public List<?> getNotes() {
        return mItems;
    }

    @Override
    public void refresh() {
        super.refresh();
        mListView.setSelectionFromTop(WindowUIChapList.gNotesLastIndex, WindowUIChapList.gNotesLastOffset);
    }

    /** Remembers where the list is scrolled to, for the next opening. */
    public void savePosition() {
        WindowUIChapList.gNotesLastIndex = mListView.getFirstVisiblePosition();
        WindowUIChapList.gNotesLastOffset = mListView.getChildCount() > 0 ? mListView.getChildAt(0).getTop() : 0;
    }

    @Override
    protected void bind(TextView title, TextView detail, Object item, int position) {
        if (item instanceof BookHighLight) {
            BookHighLight highLight = (BookHighLight) item;
            title.setText(highLight.summary);
            detail.setText(highLight.remark == null ? "" : highLight.remark);
        } else {
            PercentIdeaBean idea = (PercentIdeaBean) item;
            title.setText(idea.remark);
            detail.setText(idea.chapterName == null ? "" : idea.chapterName);
        }
    }
}
