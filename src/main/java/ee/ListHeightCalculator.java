package ee;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/** The height a list needs to show its first rows at a width. */
public class ListHeightCalculator {
    /** The height (px) of at most maxRows rows of the adapter laid out at the width, with the dividers between. */
    public static int calculateHeight(ListView list, ListAdapter adapter, int maxRows, int width) {
        int rows = Math.min(maxRows, adapter.getCount());
        int height = 0;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < rows; i++) {
            View row = adapter.getView(i, null, list);
            row.measure(widthSpec, heightSpec);
            height += row.getMeasuredHeight();
        }
        return height + Math.max(0, rows - 1) * list.getDividerHeight();
    }

}
