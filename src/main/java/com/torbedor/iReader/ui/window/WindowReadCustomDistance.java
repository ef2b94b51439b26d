/*
 * Edits five spacing values of the user's layout style, each with a Line_SeekBar. The constructors
 * create the bars so that the set*Distance setters can configure them before build places them in
 * labelled rows. Every drag or step reaches report, which forwards to the ListenerSeek only after
 * setInited(true). Reset runs the reset Runnable first and then reloads the bars from the style
 * and layout named in the read config.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.View.box.Aliquot;
import com.torbedor.iReader.View.box.Line_SeekBar;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;

import lc.ReadLayout;
import lc.ReadStyle;
import lc.ReadStyleItem;

/**
 * The custom spacing panel of the user's own layout style: line and paragraph spacing, top, bottom and side
 * padding, each on a slider with -/+ steps; every change goes to the ListenerSeek (which applies it), and
 * "reset" goes to the reset listener and then shows the values the style has again.
 */
public class WindowReadCustomDistance extends WindowBase {
    /**
     * These public bars are the same instances that the setters configure and build lays out, so
     * outside code that touches them changes the visible panel.
     */
    public Line_SeekBar mLineLine_SeekBar;
    public Line_SeekBar mDuanLine_SeekBar;
    public Line_SeekBar mUpLine_SeekBar;
    public Line_SeekBar mBottomLine_SeekBar;
    public Line_SeekBar mLRLine_SeekBar;

    private ReadStyleItem mCustomSummary;
    private ListenerSeek mListenerSeek;
    private Runnable mResetListener;
    /**
     * This stays false until the caller sets it, so any adjust callback that arrives before then
     * is dropped rather than applied.
     */
    private boolean mInited;

    public WindowReadCustomDistance(Context context) {
        super(context);
        createBars(context);
    }

    public WindowReadCustomDistance(Context context, AttributeSet attrs) {
        super(context, attrs);
        createBars(context);
    }

    public WindowReadCustomDistance(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createBars(context);
    }

    private void createBars(Context context) {
        mLineLine_SeekBar = new Line_SeekBar(context, null);
        mDuanLine_SeekBar = new Line_SeekBar(context, null);
        mUpLine_SeekBar = new Line_SeekBar(context, null);
        mBottomLine_SeekBar = new Line_SeekBar(context, null);
        mLRLine_SeekBar = new Line_SeekBar(context, null);
    }

    /** The layout style being edited. */
    public void setCustomSummary(ReadStyleItem summary) {
        mCustomSummary = summary;
    }

    public ReadStyleItem getCustomSummary() {
        return mCustomSummary;
    }

    public void setListenerSeek(ListenerSeek listener) {
        mListenerSeek = listener;
    }

    public void setOnResetListener(Runnable listener) {
        mResetListener = listener;
    }

    /** Changes are reported only once the bars have their values. */
    public void setInited(boolean inited) {
        mInited = inited;
    }

    public void setLineDistance(int max, int min, int step, int current) {
        initBar(mLineLine_SeekBar, max, min, step, current);
    }

    public void setDuanDistance(int max, int min, int step, int current) {
        initBar(mDuanLine_SeekBar, max, min, step, current);
    }

    public void setUpDistance(int max, int min, int step, int current) {
        initBar(mUpLine_SeekBar, max, min, step, current);
    }

    public void setBottomDistance(int max, int min, int step, int current) {
        initBar(mBottomLine_SeekBar, max, min, step, current);
    }

    public void setLRDistance(int max, int min, int step, int current) {
        initBar(mLRLine_SeekBar, max, min, step, current);
    }

    /**
     * Each call replaces the bar's range and value and attaches new listeners; max and min are
     * captured here for clamping and for reporting.
     */
    private void initBar(final Line_SeekBar bar, final int max, final int min, int step, int current) {
        Aliquot less = new Aliquot(0, 0, 1);
        less.mAliquotValue = -step;
        Aliquot more = new Aliquot(0, 0, 0);
        more.mAliquotValue = step;
        bar.init(max, min, current, less, more, true);
        bar.setListenerSeek(new ListenerSeek() {
            @Override
            public void adjust(View view, int progress, int barMax) {
                // The max passed on is the one given to initBar, not the barMax from the callback.
                report(bar, progress, max);
            }

            @Override
            public void onSeek(View view, int progress, int barMax) {
            }
        });
        bar.setListenerBtnSeek(new ListenerSeekBtnClick() {
            @Override
            public void onClick(int value, int delta, boolean isNext, boolean isPrev) {
                // The result is clamped, and nothing is reported when it does not move; for
                // example at 30 with max 30 and step +1, 31 clamps to 30, equal to value, so no
                // report is made.
                int next = Math.max(min, Math.min(max, value + delta));
                if (next != value) {
                    bar.setProgress(next);
                    report(bar, next, max);
                }
            }
        });
    }

    private void report(View bar, int progress, int max) {
        // Both a completed setup and a listener are needed before a change is passed on.
        if (mInited && mListenerSeek != null) {
            mListenerSeek.adjust(bar, progress, max);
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
        panel.setPadding(padding, padding / 2, padding, padding / 2);
        panel.addView(row(context, R.string.distance_line, mLineLine_SeekBar));
        panel.addView(row(context, R.string.distance_sect, mDuanLine_SeekBar));
        panel.addView(row(context, R.string.distance_top, mUpLine_SeekBar));
        panel.addView(row(context, R.string.distance_bottom, mBottomLine_SeekBar));
        panel.addView(row(context, R.string.distance_lr, mLRLine_SeekBar));
        TextView reset = new TextView(context);
        reset.setText(R.string.distance_reset);
        reset.setGravity(Gravity.CENTER);
        reset.setPadding(0, padding / 2, 0, padding / 2);
        reset.setTextColor(getResources().getColor(R.color.read_window_accent));
        reset.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mResetListener != null) {
                    mResetListener.run();
                }
                // This runs after the reset listener, so the bars read the config as the listener
                // left it.
                showStyleValues();
            }
        });
        panel.addView(reset);
        addButtom(panel);
    }

    /** Shows the spacing and padding that the current style and layout have (the scales of the fragment's setters). */
    private void showStyleValues() {
        ReadStyle style = ReadStyle.fromName(ConfigMgr.getInstance().getReadConfig().mUseStyle);
        ReadLayout layout = ReadLayout.fromName(ConfigMgr.getInstance().getReadConfig().mUseLayout, 0);
        // Line and paragraph spacing use tenths, and the paddings use hundredths, rounded with
        // rint (ties go to the even number); for example a lineSpace of 1.25 gives 12.5, which
        // becomes 12, and a paddingTop of 0.05 gives 5.
        mLineLine_SeekBar.setProgress((int) Math.rint(style.lineSpace * 10.0F));
        mDuanLine_SeekBar.setProgress((int) Math.rint(style.sectSpace * 10.0F));
        mUpLine_SeekBar.setProgress((int) Math.rint(layout.paddingTop * 100.0F));
        mBottomLine_SeekBar.setProgress((int) Math.rint(layout.paddingBottom * 100.0F));
        mLRLine_SeekBar.setProgress((int) Math.rint(layout.paddingLR * 100.0F));
    }

    private LinearLayout row(Context context, int labelId, Line_SeekBar bar) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        TextView label = new TextView(context);
        label.setText(labelId);
        label.setTextColor(getResources().getColor(R.color.read_menu_text));
        // Labels are at least 64dp wide, so when every label fits in that width the bars start at
        // the same x in each row.
        label.setMinWidth(Util.dipToPixel(context, 64));
        row.addView(label);
        // Weight 1 with a width of 0 gives the bar all of the row's width left after the label.
        row.addView(bar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return row;
    }
}
