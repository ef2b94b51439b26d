/*
 * Shows each suggested book's name and author in the same row layout as the list's own books,
 * refilling a recycled row when one is given. ReplenishMoreAdapter builds on this getView and
 * recolours the name.
 */
package booklist;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.online.ui.booklist.detail.BeanReplenishBook;

import java.util.ArrayList;

/** Books other users suggested for a list. */
public class ReplenishBookAdapter extends BaseListAdapter<BeanReplenishBook> {

    public ReplenishBookAdapter(Activity activity, ArrayList<BeanReplenishBook> books, String bookListId, String bookListName, String canAdd) {
        super(activity, books);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : View.inflate(mActivity, R.layout.booklist_detail_book_item, null);
        ((TextView) row.findViewById(R.id.booklist_book_name)).setText(getItem(position).mBookName);
        ((TextView) row.findViewById(R.id.booklist_book_author)).setText(getItem(position).mBookAuthor);
        return row;
    }
}
