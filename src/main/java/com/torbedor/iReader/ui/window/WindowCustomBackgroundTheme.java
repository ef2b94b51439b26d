/*
 * Builds a panel with a row of font-colour swatches, a row of background-colour swatches and two
 * buttons, and reports every tap to the OnViewClickListener, always passing the same "theme_user"
 * summary item. Which swatch is marked is held in two places: mFontIndex/mBgIndex, and each swatch
 * view's selected state. An index of -1 means no explicit choice, so markSaved falls back to the
 * colours stored in UserStoreConfig. Call setWindowInfo before build so the indexes it gives are
 * applied when the rows are created; markSaved and resetCurrentTheme do nothing until build has
 * created the rows.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;

import lc.ReadStyleItem;
import lc.UserStoreConfig;

/**
 * The panel of the user's own theme ("theme_user"): font colours (item type 1, the view's tag is the colour),
 * background colours (type 2, tag the colour), a background picture from the device (view type 3) and going
 * back to the saved custom settings (view type 4). The listener applies each choice.
 */
public class WindowCustomBackgroundTheme extends WindowBase {
    public static final String CUSTOM_THEME = "theme_user";
    /**
     * The array position is the swatch index used by mFontIndex and setWindowInfo. markSaved
     * matches a saved colour by exact ARGB equality, so a saved colour that is not in this list
     * leaves no font swatch marked.
     */
    private static final int[] FONT_COLORS = {0xFF333333, 0xFF000000, 0xFF5B4A38, 0xFF3B4A5A, 0xFF2F4F3A, 0xFFAAAAAA};
    private static final int[] BG_COLORS = {0xFFF6F1E7, 0xFFE9DFC7, 0xFFCFE6D0, 0xFFD3E2EE, 0xFFF3D9DC, 0xFF1C1C1E};

    /** The panel's taps: swatches go to onItemClick, the picture and restore buttons to onViewClick. */
    public interface OnViewClickListener {
        void onViewClick(View v, int type, ReadStyleItem item);

        void onItemClick(View v, int type, ReadStyleItem item);
    }

    private OnViewClickListener mListener;
    private final ReadStyleItem mCustomSummary;
    private LinearLayout mFontRow;
    private LinearLayout mBgRow;
    /**
     * Both indexes start at -1, meaning the row follows the saved colour; a swatch tap or
     * setWindowInfo sets a real index, which stops markSaved from changing that row.
     */
    private int mFontIndex = -1;
    private int mBgIndex = -1;

    public WindowCustomBackgroundTheme(Context context) {
        super(context);
        // Only the name is filled in. Every constructor makes exactly one summary, which
        // getCustomSummary returns and each callback receives.
        mCustomSummary = customItem();
    }

    public WindowCustomBackgroundTheme(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCustomSummary = customItem();
    }

    public WindowCustomBackgroundTheme(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mCustomSummary = customItem();
    }

    private static ReadStyleItem customItem() {
        ReadStyleItem item = new ReadStyleItem();
        item.name = CUSTOM_THEME;
        return item;
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        mListener = listener;
    }

    /**
     * The screen's orientation (the panel is the same in both) and immersive mode, and the font and background
     * swatches to mark first (-1: the ones matching the saved custom colours).
     */
    public void setWindowInfo(boolean portrait, boolean immersive, int fontIndex, int bgIndex) {
        isImmersive = immersive;
        mFontIndex = fontIndex;
        mBgIndex = bgIndex;
    }

    /** The custom theme, as the theme lists show it. */
    public ReadStyleItem getCustomSummary() {
        return mCustomSummary;
    }

    /** Marks the swatches that match the saved custom colours again (after a picture was chosen, say). */
    public void resetCurrentTheme() {
        mFontIndex = -1;
        mBgIndex = -1;
        // Both indexes are now -1, so markSaved re-marks both rows from the stored config; before
        // build it returns without doing anything.
        markSaved();
    }

    @Override
    public void build(int id) {
        super.build(id);
        enableAnimation();
        Context context = getContext();
        int padding = Util.dipToPixel(context, 16);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(padding, padding / 2, padding, padding / 2);
        panel.addView(title(context, R.string.custom_bg_font_color));
        mFontRow = swatches(context, FONT_COLORS, 1);
        panel.addView(mFontRow);
        panel.addView(title(context, R.string.custom_bg_color));
        mBgRow = swatches(context, BG_COLORS, 2);
        panel.addView(mBgRow);

        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(button(context, R.string.custom_bg_image, 3),
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(button(context, R.string.custom_bg_recovery, 4),
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        panel.addView(buttons);
        addButtom(panel);
        // An index outside the palette is skipped here and is also not -1, so markSaved leaves
        // that row alone; for example fontIndex 6 leaves every font swatch unmarked.
        if (mFontIndex >= 0 && mFontIndex < FONT_COLORS.length) {
            mark(mFontRow, mFontIndex);
        }
        if (mBgIndex >= 0 && mBgIndex < BG_COLORS.length) {
            mark(mBgRow, mBgIndex);
        }
        // Runs after the explicit marks and only touches rows whose index is still -1, so an index
        // given through setWindowInfo wins over the stored colour.
        markSaved();
    }

    /** Marks, in each row still without a mark, the swatch of the saved custom colour. */
    private void markSaved() {
        if (mFontRow == null) {
            return;
        }
        UserStoreConfig store = ConfigMgr.getInstance().getConfig_UserStore();
        if (mFontIndex < 0) {
            // indexOf returns -1 for a colour outside the palette, and mark then deselects every
            // swatch in the row.
            mark(mFontRow, indexOf(FONT_COLORS, store.fontColor));
        }
        if (mBgIndex < 0) {
            // While a background picture is in use, passing -1 clears every background swatch, so
            // no colour looks chosen.
            mark(mBgRow, store.useBgImg ? -1 : indexOf(BG_COLORS, store.bgColor));
        }
    }

    /**
     * A linear scan that returns the first equal entry, or -1 when there is none; mark treats -1
     * as "select nothing".
     */
    private static int indexOf(int[] colors, int color) {
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == color) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Exactly one child is selected when index is in range; -1 or any out-of-range value deselects
     * them all.
     */
    private static void mark(LinearLayout row, int index) {
        for (int i = 0; i < row.getChildCount(); i++) {
            row.getChildAt(i).setSelected(i == index);
        }
    }

    /**
     * The type sent to the listener is 1 for the font row and 2 for the background row; the click
     * handler treats anything other than 1 as a background index.
     */
    private LinearLayout swatches(Context context, int[] colors, final int type) {
        final LinearLayout row = new LinearLayout(context);
        int size = Util.dipToPixel(context, 32);
        int margin = Util.dipToPixel(context, 8);
        for (int i = 0; i < colors.length; i++) {
            final int index = i;
            View swatch = new View(context);
            swatch.setTag(colors[i]);
            swatch.setBackgroundDrawable(swatchDrawable(context, colors[i]));
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is marked and the index stored before the listener runs, so the
                    // panel already shows the choice when the listener reads the tapped view's
                    // tag.
                    mark(row, index);
                    if (type == 1) {
                        mFontIndex = index;
                    } else {
                        mBgIndex = index;
                    }
                    if (mListener != null) {
                        mListener.onItemClick(v, type, mCustomSummary);
                    }
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // Each swatch is a 32dp square, with 8dp above and below it and 16dp to its right.
            params.setMargins(0, margin, margin * 2, margin);
            row.addView(swatch, params);
        }
        return row;
    }

    /** A round swatch of the colour, ringed in the accent colour while selected. */
    private static Drawable swatchDrawable(Context context, int color) {
        GradientDrawable normal = new GradientDrawable();
        normal.setShape(GradientDrawable.OVAL);
        normal.setColor(color);
        normal.setStroke(Util.dipToPixel(context, 1), 0x33FFFFFF);
        GradientDrawable selected = new GradientDrawable();
        selected.setShape(GradientDrawable.OVAL);
        selected.setColor(color);
        selected.setStroke(Util.dipToPixel(context, 3), context.getResources().getColor(R.color.read_window_accent));
        StateListDrawable states = new StateListDrawable();
        // StateListDrawable uses the first state set that matches, so the selected entry must come
        // before the empty set, which matches every state.
        states.addState(new int[]{android.R.attr.state_selected}, selected);
        states.addState(new int[0], normal);
        return states;
    }

    private TextView title(Context context, int textId) {
        TextView title = new TextView(context);
        title.setText(textId);
        title.setTextColor(getResources().getColor(R.color.read_window_text_secondary));
        return title;
    }

    private TextView button(Context context, int textId, final int type) {
        TextView button = new TextView(context);
        int padding = Util.dipToPixel(context, 12);
        button.setText(textId);
        button.setGravity(Gravity.CENTER);
        button.setPadding(0, padding, 0, padding);
        button.setTextColor(getResources().getColor(R.color.read_menu_text));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // These buttons do not change the swatch marks; the caller uses
                    // resetCurrentTheme to re-mark the rows afterwards.
                    mListener.onViewClick(v, type, mCustomSummary);
                }
            }
        });
        return button;
    }
}
