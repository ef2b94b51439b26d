/*
 * Fills each row with a book's name and author and, for BeanDetailBook items, its note. On an
 * editable screen a tap on the note passes the book to the activity, which must then be an
 * ActivityDetailEdit. setEnabled turns selection on or off for every row at once.
 */
package booklist;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.online.ui.booklist.detail.AbsBeanDetail;
import com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailEdit;
import com.torbedor.iReader.online.ui.booklist.detail.BeanDetailBook;

import java.util.ArrayList;

/** The books of a list with their notes; on the owner's edit screen a tap on a note edits it. */
public class BookListAdapter extends BaseListAdapter<AbsBeanDetail> {
    private final boolean mEditable;
    private boolean mEnabled = true;

    public BookListAdapter(Object owner, ArrayList<AbsBeanDetail> books, Activity activity, boolean editable, String bookListId) {
        super(activity, books);
        mEditable = editable;
    }

    /** The list's type (1 a list, 2 one asking for books): its books are shown alike. */
    public void setType(int type) {
    }

    /** Whether the rows take the list's selection. */
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    @Override
    public boolean isEnabled(int position) {
        return mEnabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : View.inflate(mActivity, R.layout.booklist_detail_book_item, null);
        final AbsBeanDetail item = getItem(position);
        ((TextView) row.findViewById(R.id.booklist_book_name)).setText(item.mBookName);
        ((TextView) row.findViewById(R.id.booklist_book_author)).setText(item.mBookAuthor);
        TextView note = (TextView) row.findViewById(R.id.booklist_book_note);
        if (item instanceof BeanDetailBook) {
            final BeanDetailBook book = (BeanDetailBook) item;
            // temp holds an unsaved edit. Once the owner changes a note, changed is true and
            // description holds the new text, and that text is shown instead of the server's.
            // BookListRequest.updateInfo sends these marked notes.
            note.setText(book.temp.changed ? book.temp.description : book.mBookIntruduce);
            // Only editable adapters set the listener, and the click casts mActivity. The cast
            // fails unless such an adapter is built with an ActivityDetailEdit.
            if (mEditable) {
                note.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ActivityDetailEdit) mActivity).onBookItemClick(book);
                    }
                });
            }
        }
        return row;
    }
}
