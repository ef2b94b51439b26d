/*
 * Keeps a list's rows in one ArrayList for an Android BaseAdapter and uses positions as ids;
 * subclasses build the row views. A null list given to the constructor becomes a new empty one.
 * Pages are appended to that same list.
 */
package booklist;

import android.app.Activity;
import android.content.res.Configuration;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/** A list's items, to which pages are appended. */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected final Activity mActivity;
    protected final ArrayList<T> mItems;

    public BaseListAdapter(Activity activity, ArrayList<T> items) {
        mActivity = activity;
        mItems = items == null ? new ArrayList<T>() : items;
    }

    public void appendData(ArrayList<T> items) {
        // notifyDataSetChanged is not called here, so the list shows the appended items only after
        // it is.
        mItems.addAll(items);
    }

    /** The screen's size changed (multi-window): the rows are made again. */
    public void onConfigChanged(Configuration newConfig) {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
