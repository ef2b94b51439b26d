/*
 * Shows and moves the reading position on a Line_SeekBar that runs either over 0-based page
 * indexes or over hundredths of a percent (0 to 10000). init must run before build, because it
 * stores the engine and reads the range and position that build gives the slider.
 * onChangeDivideStatus reads them again after repagination and pushes them into an existing
 * slider. Dragging only updates the label, a release stores the value and goes to the
 * ChangeSeekListener, and the slider's -/+ steps go to the ListenerSeekBtnClick. The Pre, Next and
 * Reset buttons only pass their taps, carrying their String tags, to the listener given to
 * setOnClickListener.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.View.box.Aliquot;
import com.torbedor.iReader.View.box.Line_SeekBar;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;
import com.torbedor.iReader.tools.Util;

import java.util.Locale;

import seek.ChangeSeekListener;

/**
 * The reading-progress panel: the position (page n/m, or percent in steps of 0.01 %) on a slider with -/+ steps,
 * the previous/next chapter and a "Reset" back to where the reader was. The buttons' String tags ("Pre", "Next",
 * "Reset") go to the listener given with setOnClickListener; a slider release goes to the ChangeSeekListener.
 */
public class WindowReadProgress extends WindowBase {
    /**
     * Percent scale of 10000 steps, so one step is 0.01 %: a position of 0.4567 becomes 4567 and
     * shows as "45.67%".
     */
    private static final int MAX_PERCENT = 10000;

    private core mCore;
    private boolean mByPage;
    private int mMin;
    /**
     * Size of one -/+ step on the slider: back uses its negative and forward uses it as is.
     */
    private int mMuilt = 1;
    private int mMax;
    /**
     * Slider value: a page index in page mode, hundredths of a percent otherwise.
     */
    private int mCurrent;
    private ChangeSeekListener mListenerChangeSeek;
    private ListenerSeekBtnClick mListenerSeekBtnClick;
    private OnClickListener mButtonListener;
    private Line_SeekBar mSeekBar;
    private TextView mPositionText;

    public WindowReadProgress(Context context) {
        super(context);
    }

    public WindowReadProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowReadProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The book's engine, whether the slider goes by page (else by percent), its minimum and the step of -/+. */
    public void init(core core, boolean byPage, int min, int muilt) {
        mCore = core;
        mByPage = byPage;
        mMin = min;
        mMuilt = muilt;
        // Reads the position at once, so the engine must be usable when init is called.
        readPosition();
    }

    public void setListenerChangeSeek(ChangeSeekListener listener) {
        mListenerChangeSeek = listener;
    }

    public void setListenerSeekBtnClick(ListenerSeekBtnClick listener) {
        mListenerSeekBtnClick = listener;
    }

    /** The Pre / Next / Reset buttons' tap. */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Overridden without calling super: the listener is kept for the buttons made in build and
        // is not set on this window itself.
        mButtonListener = listener;
    }

    /** The book's pages were divided anew (99 when it ended): the slider takes the new count and position. */
    public void onChangeDivideStatus(int status) {
        readPosition();
        // Before build there is no slider; only the fields change, and build picks them up later.
        if (mSeekBar != null) {
            mSeekBar.setSeekParam(mMax, mMin, mCurrent);
            showPosition(mCurrent);
        }
    }

    private void readPosition() {
        if (mByPage) {
            // Pages are 0-based, so a 120-page book gives max 119; neither the max nor the current
            // index falls below mMin, even with zero pages.
            mMax = Math.max(mMin, mCore.getBookPageCount() - 1);
            mCurrent = Math.max(mMin, mCore.getPageIndexCur());
        } else {
            mMax = MAX_PERCENT;
            // ceil rounds up: 0.12341 × 10000 = 1234.1 becomes 1235.
            mCurrent = (int) Math.ceil(mCore.getPositionPercent() * MAX_PERCENT);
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

        LinearLayout top = new LinearLayout(context);
        top.setGravity(Gravity.CENTER_VERTICAL);
        mPositionText = new TextView(context);
        mPositionText.setTextColor(getResources().getColor(R.color.read_menu_text));
        top.addView(mPositionText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        top.addView(button(context, R.string.read_progress_reset, "Reset"));
        panel.addView(top);

        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(button(context, R.string.read_progress_pre_chap, "Pre"));
        mSeekBar = new Line_SeekBar(context, null);
        // The back and forward steps move by mMuilt in opposite directions, so mMuilt must be set
        // by init before build.
        Aliquot back = new Aliquot(0, 0, 1);
        back.mAliquotValue = -mMuilt;
        Aliquot forward = new Aliquot(0, 0, 0);
        forward.mAliquotValue = mMuilt;
        // Range and position are the ones readPosition stored in init.
        mSeekBar.init(mMax, mMin, mCurrent, back, forward, true);
        mSeekBar.setListenerSeek(new ListenerSeek() {
            @Override
            public void adjust(View view, int progress, int max) {
                // While dragging, only the label follows the thumb; mCurrent is not changed until
                // the release.
                showPosition(progress);
            }

            @Override
            public void onSeek(View view, int progress, int max) {
                // The released value becomes the current position before the listener hears of it.
                mCurrent = progress;
                if (mListenerChangeSeek != null) {
                    mListenerChangeSeek.onSeekChanged(view, progress);
                }
            }
        });
        mSeekBar.setListenerBtnSeek(new ListenerSeekBtnClick() {
            @Override
            public void onClick(int current, int step, boolean isNext, boolean isPrev) {
                if (mListenerSeekBtnClick != null) {
                    mListenerSeekBtnClick.onClick(current, step, isNext, isPrev);
                }
            }
        });
        row.addView(mSeekBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        row.addView(button(context, R.string.read_progress_next_chap, "Next"));
        panel.addView(row);
        showPosition(mCurrent);
        addButtom(panel);
    }

    private void showPosition(int progress) {
        if (mByPage) {
            // Shown 1-based: index 0 with max 119 reads "1/120".
            mPositionText.setText((progress + 1) + "/" + (mMax + 1));
        } else {
            // Locale.US keeps a dot as the decimal separator whatever the device locale: 4567
            // shows "45.67%".
            mPositionText.setText(String.format(Locale.US, "%.2f%%", progress * 100f / MAX_PERCENT));
        }
    }

    private TextView button(Context context, int textId, String tag) {
        TextView button = new TextView(context);
        int padding = Util.dipToPixel(context, 10);
        button.setText(textId);
        // The tag string is what lets the one shared listener tell Pre, Next and Reset apart.
        button.setTag(tag);
        button.setGravity(Gravity.CENTER);
        button.setPadding(padding, padding, padding, padding);
        button.setTextColor(getResources().getColor(R.color.read_menu_text));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mButtonListener != null) {
                    mButtonListener.onClick(v);
                }
            }
        });
        return button;
    }
}
