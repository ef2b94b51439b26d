/*
 * Builds a panel of four equal-width text items, one per page-turn effect, each tagged with its
 * Integer effect code. A tap is only forwarded to the listener set with
 * setOnReadTypeClickListener. The panel marks an item only when setPageItemSelector is called,
 * with the tapped view or with an effect code. The chosen code is kept in mSelected, so a choice
 * made before build is applied once the items exist, at the end of build. In free mode, or when
 * the controller reports a vertical or fixed-layout book, the scroll item is drawn at 40 % opacity
 * but stays clickable.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.tools.Util;

import ic.BookBrowserController;

/**
 * The page-turn effect panel: one item per effect (its Integer tag is the effect: 0 none, 1 cover, 2 curl,
 * 3 scroll); a tap goes to the read-type listener, which stores the choice and marks the item.
 */
public class WindowReadFlipMode extends WindowBase {
    /**
     * Effect codes stored as the items' tags; index i here pairs with index i of NAMES, so the two
     * arrays must keep the same order and length.
     */
    private static final int[] EFFECTS = {0, 1, 2, 3};
    private static final int[] NAMES = {R.string.flip_mode_none, R.string.flip_mode_cover, R.string.flip_mode_real,
            R.string.flip_mode_scroll};

    private BookBrowserController mController;
    private boolean mIsFreeMode;
    private OnClickListener mReadTypeClickListener;
    private LinearLayout mItems;
    /**
     * -1 matches no item's tag, so nothing is marked until a real effect code is set.
     */
    private int mSelected = -1;

    public WindowReadFlipMode(Context context, BookBrowserController controller, boolean isFreeMode) {
        super(context);
        mController = controller;
        mIsFreeMode = isFreeMode;
    }

    public WindowReadFlipMode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowReadFlipMode(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnReadTypeClickListener(OnClickListener listener) {
        mReadTypeClickListener = listener;
    }

    /** Marks the tapped item as the chosen effect. */
    public void setPageItemSelector(View item) {
        // Only views built in build carry an Integer tag, so the view passed here must be one of
        // those items.
        setPageItemSelector((Integer) item.getTag());
    }

    /** Marks the item of the effect as chosen. */
    public void setPageItemSelector(int effect) {
        // Stored before the null check so that a call made before build is replayed by the last
        // line of build.
        mSelected = effect;
        if (mItems == null) {
            return;
        }
        for (int i = 0; i < mItems.getChildCount(); i++) {
            TextView item = (TextView) mItems.getChildAt(i);
            // The unboxed tag is compared as an int: effect 2 marks only the third item, and -1
            // clears every item.
            boolean selected = (Integer) item.getTag() == effect;
            item.setSelected(selected);
            item.setTextColor(getResources().getColor(selected ? R.color.read_window_accent : R.color.read_menu_text));
        }
    }

    @Override
    public void build(int id) {
        super.build(id);
        enableAnimation();
        Context context = getContext();
        int padding = Util.dipToPixel(context, 16);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(padding, padding / 2, padding, padding);
        TextView title = new TextView(context);
        title.setText(R.string.flip_mode_title);
        title.setTextColor(getResources().getColor(R.color.read_window_text_secondary));
        panel.addView(title);

        mItems = new LinearLayout(context);
        // Scrolling is refused for vertical or fixed-layout books and in the free (ad) mode: it shows dimmed.
        boolean scrollLimited = mIsFreeMode || (mController != null
                && (mController.isVerticalLayout() || mController.isFixedLayoutBook()));
        // Each item gets width 0 and weight 1, so the four share the row equally.
        for (int i = 0; i < EFFECTS.length; i++) {
            TextView item = new TextView(context);
            item.setText(NAMES[i]);
            item.setTag(EFFECTS[i]);
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, padding * 3 / 4, 0, padding * 3 / 4);
            item.setTextColor(getResources().getColor(R.color.read_menu_text));
            // Only the scroll item (code 3) is dimmed; it keeps its click listener, so turning
            // down that choice is left to the read-type listener.
            if (EFFECTS[i] == 3 && scrollLimited) {
                item.setAlpha(0.4f);
            }
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is looked up at tap time, so it may be set before or after
                    // build.
                    if (mReadTypeClickListener != null) {
                        mReadTypeClickListener.onClick(v);
                    }
                }
            });
            mItems.addView(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        panel.addView(mItems);
        addButtom(panel);
        // Applies a choice made before build, or leaves every item unmarked while mSelected is
        // still -1.
        setPageItemSelector(mSelected);
    }
}
