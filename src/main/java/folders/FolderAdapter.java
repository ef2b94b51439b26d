/*
 * Lists the names of the label rows of a FileBrowserAdapter, each shown as a centred single-line
 * cell. setSourceAdapter copies the names once, so the grid shows what the source held at that
 * moment and needs the call again after the source changes. indexOf instead searches the live
 * source, so a chosen name is turned back into its present position in the file list.
 */
package folders;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.filelist.FileBrowserAdapter;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

/** The folder labels of a file list, one cell each, for the quick-jump grid. */
public class FolderAdapter extends BaseAdapter {
    private final Context mContext;
    private final ArrayList<String> mNames = new ArrayList<String>();
    /**
     * Null until setSourceAdapter runs; indexOf then finds nothing and returns -1.
     */
    private FileBrowserAdapter mSource;

    public FolderAdapter(Context context) {
        mContext = context;
    }

    public void setSourceAdapter(FileBrowserAdapter source) {
        mSource = source;
        // Cleared first so a second call replaces the names instead of adding to them.
        mNames.clear();
        for (int i = 0; i < source.getCount(); i++) {
            FileItem item = (FileItem) source.getItem(i);
            if (item.isLabel()) {
                mNames.add(item.mFileName);
            }
        }
        notifyDataSetChanged();
    }

    /** The position in the file list of the label with this name, -1 when there is none. */
    public int indexOf(String name) {
        // The null check sits in the loop condition; when two labels share a name, the first one's
        // position is returned.
        for (int i = 0; mSource != null && i < mSource.getCount(); i++) {
            FileItem item = (FileItem) mSource.getItem(i);
            if (item.isLabel() && item.mFileName.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return mNames.size();
    }

    @Override
    public Object getItem(int position) {
        return mNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused cell keeps the padding, colours and background set when it was made, so only
        // its text is set again.
        TextView cell = (TextView) convertView;
        if (cell == null) {
            cell = new TextView(mContext);
            int padding = Util.dipToPixel(mContext, 8);
            cell.setPadding(padding, padding, padding, padding);
            cell.setGravity(Gravity.CENTER);
            cell.setSingleLine();
            cell.setTextColor(mContext.getResources().getColor(R.color.color_common_text_primary));
            cell.setBackgroundResource(R.color.local_cell_background);
        }
        cell.setText(mNames.get(position));
        return cell;
    }
}
