/*
 * Builds the reader's page-turn panel: build creates a vertical panel, has buildView fill it with
 * the flip-mode row and the tool row, and passes it to addButtom. buildView is public, so the same
 * rows can also be built into another container. The flip and tool views only forward taps to
 * listeners stored in fields, and those fields are read at tap time, so the setters work whether
 * they are called before or after build. Views reflect the read config at build time; after that
 * the reader updates them through setPageItemSelector, setEyeProctectBg, setFullScreenNextPage and
 * setVolumeFlip.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

import ic.BookBrowserController;

/**
 * The page-turn section of the font window: a row of flip modes (tag = the effect id: 0 none, 1 cover,
 * 2 curl, 3 scroll) and a row of reading tools (tag = "TTS", "AUTO", "SCREEN", "PROTECT_EYES",
 * "FULL_SCREEN_FLIP", "VOLUME_FLIP", "SETTING"). Taps go to the listeners the reader sets; it answers with
 * setPageItemSelector and the icon setters. Shown alone, it is a bottom panel.
 */
public class WindowReadType extends WindowBase {
    /**
     * MODE_IDS and MODE_NAMES are parallel arrays: index i gives the tag and label of the i-th
     * cell from the left, so the no-flip mode (id 0) comes last. Both arrays must keep the same
     * length and order.
     */
    private static final int[] MODE_IDS = {1, 2, 3, 0};
    private static final int[] MODE_NAMES = {R.string.flip_mode_cover, R.string.flip_mode_real,
            R.string.flip_mode_scroll, R.string.flip_mode_none};

    /**
     * Null when the view is built from XML; the scroll cell is then never dimmed.
     */
    private BookBrowserController mBookController;
    /** The book is read in the free mode with ads, where listening is offered dimmed. */
    private boolean mIsBookMode;
    /**
     * Null means the tap is ignored.
     */
    private View.OnClickListener mReadTypeListener;
    private View.OnClickListener mToolListener;
    /**
     * With no listener, a long press on a tool returns false, so Android still fires the ordinary
     * click when the finger lifts.
     */
    private View.OnLongClickListener mToolLongListener;
    /**
     * Holds the flip-mode TextViews from the latest buildView, in MODE_IDS order;
     * setPageItemSelector walks this list.
     */
    private final ArrayList<View> mPageItems = new ArrayList<View>();
    /**
     * Null until buildView runs, which is why the icon setters check for null.
     */
    private ImageView mEyeProtectView;
    private ImageView mFullScreenView;

    public WindowReadType(Context context, BookBrowserController bookController, boolean isBookMode) {
        super(context);
        mBookController = bookController;
        mIsBookMode = isBookMode;
    }

    /**
     * This constructor leaves mBookController null and mIsBookMode false, so the TTS tool is not
     * dimmed.
     */
    public WindowReadType(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void build(int id) {
        super.build(id);
        LinearLayout panel = new LinearLayout(getContext());
        panel.setOrientation(LinearLayout.VERTICAL);
        buildView(panel);
        addButtom(panel);
    }

    /** Fills the container with the two rows. */
    public void buildView(LinearLayout container) {
        // Cleared so that a second buildView does not leave views from an earlier build in the
        // list, where setPageItemSelector would still toggle them.
        mPageItems.clear();
        Config_Read config = ConfigMgr.getInstance().getReadConfig();
        // Scroll reading takes precedence over the effect id: with mReadMode Scroll and
        // mBookEffectMode 1, current is 3, so the scroll cell is selected rather than the cover
        // cell.
        int current = config.mReadMode == Config_Read.ReadMode.Scroll ? 3 : config.mBookEffectMode;
        // 8 dp in pixels, used both as the vertical text padding and as the margin of each mode
        // cell.
        int padding = Util.dipToPixel(getContext(), 8);

        LinearLayout modes = row(container);
        for (int i = 0; i < MODE_IDS.length; i++) {
            TextView item = new TextView(getContext());
            item.setText(MODE_NAMES[i]);
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, padding, 0, padding);
            item.setTextColor(getResources().getColorStateList(R.color.read_type_item_text));
            item.setBackgroundResource(R.drawable.shape_read_font_bg);
            item.setTag(MODE_IDS[i]);
            // Only the cell whose id equals current is selected; an effect id outside 0..3 leaves
            // no cell selected.
            item.setSelected(MODE_IDS[i] == current);
            // The cell is only dimmed; its tap still reaches mReadTypeListener.
            if (MODE_IDS[i] == 3 && mBookController != null && mBookController.isFixedLayoutBook()) {
                // offered dimmed: the reader explains why the book does not scroll
                item.setAlpha(0.4f);
            }
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mReadTypeListener != null) {
                        mReadTypeListener.onClick(v);
                    }
                }
            });
            // Content descriptions follow the id, for example "flip_mode_2" for the curl cell.
            Util.setContentDesc(item, "flip_mode_" + MODE_IDS[i]);
            mPageItems.add(item);
            modes.addView(item, cell(padding));
        }

        LinearLayout tools = row(container);
        // In book mode the listen tool is drawn at 40% opacity but stays tappable.
        tool(tools, "TTS", R.drawable.ic_read_tts, R.string.tws_tip_title).setAlpha(mIsBookMode ? 0.4f : 1f);
        tool(tools, "AUTO", R.drawable.ic_read_menu_next, R.string.menu_setting_auto_turn);
        tool(tools, "SCREEN", R.drawable.ic_read_menu_arrow, R.string.read_type_screen);
        // The icon is chosen from mProtectEyes only at build time; later toggles need
        // setEyeProctectBg.
        mEyeProtectView = tool(tools, "PROTECT_EYES",
                config.mProtectEyes ? R.drawable.menu_eyes_icon2 : R.drawable.menu_eyes_icon1, R.string.setting_protect_eyes_model_text);
        mFullScreenView = tool(tools, "FULL_SCREEN_FLIP",
                config.mEnableFullScreenNextPage ? R.drawable.menu_fullscreen_flip_y : R.drawable.menu_fullscreen_flip,
                R.string.read_type_full_screen_flip);
        // The selected state mirrors mEnableVolumeKey at build time; setVolumeFlip changes it
        // afterwards.
        tool(tools, "VOLUME_FLIP", R.drawable.ic_read_menu_next, R.string.setting_volume_key).setSelected(config.mEnableVolumeKey);
        tool(tools, "SETTING", R.drawable.ic_read_setting, R.string.read_type_more_setting);
    }

    private LinearLayout row(LinearLayout container) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        container.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return row;
    }

    /**
     * Width 0 with weight 1 splits the row evenly, so the four mode cells each get a quarter of
     * the row minus their margins.
     */
    private static LinearLayout.LayoutParams cell(int margin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        params.setMargins(margin, margin, margin, margin);
        return params;
    }

    /** A tool: its icon over its name, tagged; returns the icon (the view the taps come from). */
    private ImageView tool(LinearLayout row, String tag, int icon, int name) {
        LinearLayout item = new LinearLayout(getContext());
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView image = new ImageView(getContext());
        image.setImageResource(icon);
        image.setTag(tag);
        // Only the icon takes taps; the label below it does not.
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mToolListener != null) {
                    mToolListener.onClick(v);
                }
            }
        });
        image.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return mToolLongListener != null && mToolLongListener.onLongClick(v);
            }
        });
        // The tag lower-cased gives the description, for example "volume_flip".
        Util.setContentDesc(image, tag.toLowerCase());
        item.addView(image, new LinearLayout.LayoutParams(Util.dipToPixel(getContext(), 24), Util.dipToPixel(getContext(), 24)));
        TextView text = new TextView(getContext());
        text.setText(name);
        text.setTextSize(10);
        text.setTextColor(getResources().getColor(R.color.read_menu_text));
        item.addView(text);
        row.addView(item, cell(Util.dipToPixel(getContext(), 4)));
        return image;
    }

    /**
     * The listener receives the tapped TextView, whose Integer tag is the effect id.
     */
    public void setOnReadTypeClickListener(View.OnClickListener listener) {
        mReadTypeListener = listener;
    }

    /** Taps on the tools (the window itself takes no taps). */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // Stored here rather than passed to super; each tool icon calls it with itself, so the
        // listener can switch on the String tag.
        mToolListener = listener;
    }

    public void setOnViewLongClickListener(View.OnLongClickListener listener) {
        mToolLongListener = listener;
    }

    /** Marks the flip mode view as the chosen one. */
    public void setPageItemSelector(View view) {
        // Views are compared by identity, so passing a view not in the list deselects every mode
        // cell.
        for (View item : mPageItems) {
            item.setSelected(item == view);
        }
    }

    public void setEyeProctectBg(int resId) {
        if (mEyeProtectView != null) {
            mEyeProtectView.setImageResource(resId);
        }
    }

    public void setFullScreenNextPage(int resId) {
        if (mFullScreenView != null) {
            mFullScreenView.setImageResource(resId);
        }
    }

    /** Shows the volume-key switch on or off. */
    public void setVolumeFlip(View view, boolean on) {
        // Changes only the selected state of the given view; it does not write the read config.
        view.setSelected(on);
    }
}
