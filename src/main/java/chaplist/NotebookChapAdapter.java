/*
 * Backs a notebook's page list. setPages replaces the rows and setSelectedPage marks one, and each
 * call redraws the list. Each row is a single TextView, reused when the list recycles it. It is
 * labelled with the page number through the notebook_page format string and coloured accent when
 * its page number matches the selected page's, secondary otherwise.
 */
package chaplist;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.handwrite.engine.NotePage;

import java.util.ArrayList;
import java.util.List;

/** The rows of a notebook's page list ("第 n 页"), the selected page in the accent colour. */
public class NotebookChapAdapter extends BaseAdapter {
    private List<NotePage> mPages = new ArrayList<NotePage>();
    private NotePage mSelectedPage;

    public void setPages(List<NotePage> pages) {
        // A null list becomes an empty one, so getCount and getView never see null; a non-null
        // list is kept as given.
        mPages = pages != null ? pages : new ArrayList<NotePage>();
        notifyDataSetChanged();
    }

    public void setSelectedPage(NotePage page) {
        mSelectedPage = page;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public Object getItem(int position) {
        return mPages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(parent.getContext());
            // Converts 16dp to pixels: at density 2.0 this is 32 px on the sides and 24 px (32 * 3
            // / 4) at top and bottom.
            int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding * 3 / 4, padding, padding * 3 / 4);
        }
        NotePage page = mPages.get(position);
        row.setText(String.format(parent.getResources().getString(R.string.notebook_page), page.mPageNum));
        // Pages are compared by number, not by identity, so another NotePage object with the same
        // number still shows as selected.
        boolean selected = mSelectedPage != null && mSelectedPage.mPageNum == page.mPageNum;
        int color = selected ? R.color.read_window_accent : R.color.read_window_text_secondary;
        // The colour is set on every bind because a recycled row still carries the previous row's
        // colour.
        row.setTextColor(parent.getResources().getColor(color));
        return row;
    }
}
