/*
 * Fills the catalogue's chapter page from the controller's catalogue and, after each load, scrolls
 * so the chapter the layout core reports as current sits a few rows below the top. The core's
 * current chapter index is matched against each ChapterItem's id, both to find the scroll target
 * and to give that row's title the accent colour.
 */
package catalog;

import android.content.Context;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.LayoutCore;

import java.util.List;

import ic.BookBrowserController;

/** The catalogue's chapter list; the chapter being read is marked and scrolled into view. */
public class ChapterTab extends CatalogTab {
    private final BookBrowserController mController;
    private final LayoutCore mCore;

    public ChapterTab(Context context, int fontColor, CatalogListener listener, BookBrowserController controller,
                      LayoutCore core) {
        super(context, fontColor, R.string.catalog_empty_chapter, listener);
        mController = controller;
        mCore = core;
    }

    @Override
    protected List<?> load() {
        return mController.getCatalog(false);
    }

    @Override
    public void refresh() {
        super.refresh();
        int current = currentPosition();
        if (current >= 0) {
            // Keeps three rows above the current chapter in view: current at position 10 selects
            // 7, while position 1 selects 0 through Math.max.
            mListView.setSelection(Math.max(0, current - 3));
        }
    }

    /**
     * A linear search that returns -1 when no item's id matches, as with an empty catalogue;
     * refresh then leaves the scroll position alone.
     */
    private int currentPosition() {
        int chapter = mCore.getChapIndexCur();
        for (int i = 0; i < mItems.size(); i++) {
            if (((ChapterItem) mItems.get(i)).getId() == chapter) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void bind(TextView title, TextView detail, Object item, int position) {
        ChapterItem chapter = (ChapterItem) item;
        title.setText(chapter.mName);
        // CatalogTab.getView sets mFontColor before calling bind, so a recycled row that was once
        // current gets the normal colour back.
        if (chapter.getId() == mCore.getChapIndexCur()) {
            title.setTextColor(mContext.getResources().getColor(R.color.read_window_accent));
        }
        // An empty detail line makes CatalogTab hide it, so each chapter row shows one line.
        detail.setText("");
    }
}
