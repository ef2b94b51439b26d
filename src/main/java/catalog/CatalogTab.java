package catalog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the catalogue: a list of the items the subclass loads (two lines a row), or a line saying there
 * are none. Taps and long presses go to the CatalogListener with the item, this tab and the position.
 */
public abstract class CatalogTab extends BaseAdapter {
    protected final Context mContext;
    protected final int mFontColor;
    protected final ListView mListView;
    protected List<?> mItems = new ArrayList<Object>();
    private final FrameLayout mPage;
    private final TextView mEmptyView;

    protected CatalogTab(Context context, int fontColor, int emptyTextId, final CatalogListener listener) {
        mContext = context;
        mFontColor = fontColor;
        mPage = new FrameLayout(context);
        mListView = new ListView(context);
        mListView.setDivider(null);
        mListView.setAdapter(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onItemClick(getItem(position), CatalogTab.this, position);
                }
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onItemLongClick(getItem(position), CatalogTab.this, position);
                }
                return true;
            }
        });
        mPage.addView(mListView);
        mEmptyView = new TextView(context);
        mEmptyView.setText(emptyTextId);
        mEmptyView.setGravity(Gravity.CENTER);
        mEmptyView.setTextColor(withAlpha(fontColor, 0.5f));
        mPage.addView(mEmptyView);
    }

    /** The page's view, for the catalogue's pager. */
    public View getPage() {
        return mPage;
    }

    /** Loads the items again and shows them. */
    public void refresh() {
        mItems = load();
        notifyDataSetChanged();
        mEmptyView.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** The items of the page. */
    protected abstract List<?> load();

    /** Fills a row: its first line, its second line (hidden when empty) and the row's item. */
    protected abstract void bind(TextView title, TextView detail, Object item, int position);

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            int padding = Util.dipToPixel(mContext, 16);
            row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(padding, padding * 3 / 4, padding, padding * 3 / 4);
            TextView title = new TextView(mContext);
            title.setMaxLines(2);
            row.addView(title);
            TextView detail = new TextView(mContext);
            detail.setMaxLines(2);
            detail.setTextSize(12);
            row.addView(detail);
        }
        TextView title = (TextView) row.getChildAt(0);
        TextView detail = (TextView) row.getChildAt(1);
        title.setTextColor(mFontColor);
        detail.setTextColor(withAlpha(mFontColor, 0.5f));
        bind(title, detail, getItem(position), position);
        detail.setVisibility(detail.getText().length() == 0 ? View.GONE : View.VISIBLE);
        return row;
    }

    /** The colour with its alpha scaled by the fraction. */
    protected static int withAlpha(int color, float fraction) {
        return ((int) ((color >>> 24) * fraction) << 24) | (color & 0xffffff);
    }
}
