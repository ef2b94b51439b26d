/*
 * Colours each suggested book's name by its position. Rows before the count given to setBookCount
 * use the primary colour, and later rows the secondary colour. Until setBookCount is called the
 * count is Integer.MAX_VALUE, so every row is primary.
 */
package booklist;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.online.ui.booklist.detail.BeanReplenishBook;

import java.util.ArrayList;

/** All books suggested for a list: the first bookCount were suggested by users, the rest are extra ones (greyed). */
public class ReplenishMoreAdapter extends ReplenishBookAdapter {
    private int mBookCount = Integer.MAX_VALUE;

    public ReplenishMoreAdapter(Activity activity, ArrayList<BeanReplenishBook> books, String bookListId, String bookListName, String canAdd) {
        super(activity, books, bookListId, bookListName, canAdd);
    }

    public void setBookCount(int bookCount) {
        mBookCount = bookCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        ((TextView) row.findViewById(R.id.booklist_book_name)).setTextColor(mActivity.getResources().getColor(
                position < mBookCount ? R.color.color_common_text_primary : R.color.color_dark_text_secondary));
        return row;
    }
}
