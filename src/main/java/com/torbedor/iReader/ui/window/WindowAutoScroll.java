/*
 * Puts a speed slider and two buttons into the bottom bar that WindowBase lays out, and passes
 * their use on to a ListenerAutoScroll or a plain click listener. The range and starting value
 * come from init, and the page mode from setAotoScrollText. Build reads both, so they should be
 * set before the window is shown; a mode set after that is written straight into the mode button.
 * Dragging the slider reports a step of 0, the -/+ buttons report 1 or -1, and the stop button
 * only reports false, which leaves closing the window to the listener.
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
import com.torbedor.iReader.tools.Util;

/**
 * The auto-scroll panel: the scroll speed (slider and -/+ steps), the page mode of the scrolling (a tap switches it)
 * and a button that stops auto-scrolling.
 */
public class WindowAutoScroll extends WindowBase {
    /**
     * Defaults used when init is not called. Build seeds the slider from these three fields, and
     * mCurrent follows every change, so a rebuilt window starts at the last speed.
     */
    private int mMax = 100;
    private int mMin = 1;
    private int mCurrent = 50;
    private int mMode;
    private ListenerAutoScroll mListenerAutoScroll;
    private OnClickListener mModeClickListener;
    private Line_SeekBar mSpeedBar;
    private TextView mModeView;

    public WindowAutoScroll(Context context) {
        super(context);
    }

    public WindowAutoScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowAutoScroll(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The slider's range and value; a higher value scrolls faster. */
    public void init(int max, int min, int current) {
        mMax = max;
        mMin = min;
        // Clamps the starting value into the range: init(100, 1, 150) starts at 100 and init(100,
        // 1, -5) starts at 1.
        mCurrent = Math.max(min, Math.min(max, current));
    }

    public void setListenerAutoScroll(ListenerAutoScroll listener) {
        mListenerAutoScroll = listener;
    }

    /** Called when the page-mode button is tapped. */
    public void setAutoScrollListener(OnClickListener listener) {
        mModeClickListener = listener;
    }

    /** Shows the page mode: 0 scrolls the text, 1 covers page by page. */
    public void setAotoScrollText(int mode) {
        // Stored so build can show it. Before build mModeView is null, so only the field changes.
        mMode = mode;
        if (mModeView != null) {
            mModeView.setText(mode == 1 ? R.string.auto_scroll_mode_cover : R.string.auto_scroll_mode_scroll);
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

        LinearLayout speedRow = new LinearLayout(context);
        speedRow.setGravity(Gravity.CENTER_VERTICAL);
        speedRow.addView(label(context, R.string.auto_scroll_speed));
        mSpeedBar = new Line_SeekBar(context, null);
        Aliquot slower = new Aliquot(0, 0, 1);
        slower.mAliquotValue = -1;
        Aliquot faster = new Aliquot(0, 0, 0);
        faster.mAliquotValue = 1;
        mSpeedBar.init(mMax, mMin, mCurrent, slower, faster, true);
        mSpeedBar.setListenerSeek(new ListenerSeek() {
            @Override
            public void adjust(View view, int progress, int max) {
            }

            @Override
            public void onSeek(View view, int progress, int max) {
                // A drag reports step 0 because the speed was set directly, not moved by one step.
                mCurrent = progress;
                if (mListenerAutoScroll != null) {
                    mListenerAutoScroll.changeSpeed(progress, 0);
                }
            }
        });
        mSpeedBar.setListenerBtnSeek(new ListenerSeekBtnClick() {
            @Override
            public void onClick(int current, int step, boolean isNext, boolean isPrev) {
                // Clamps the stepped value to the range, and at either end nothing changes. With
                // max 100, current 100 and step 1 the value stays 100, so the method returns
                // without telling the listener. From 50 with step -1 it moves the slider to 49 and
                // reports changeSpeed(49, -1).
                int value = Math.max(mMin, Math.min(mMax, current + step));
                if (value == current) {
                    return;
                }
                mCurrent = value;
                mSpeedBar.setProgress(value);
                if (mListenerAutoScroll != null) {
                    mListenerAutoScroll.changeSpeed(value, step > 0 ? 1 : -1);
                }
            }
        });
        speedRow.addView(mSpeedBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        panel.addView(speedRow);

        LinearLayout buttons = new LinearLayout(context);
        // Created with no text (id 0). The setAotoScrollText call below fills it from the stored
        // mode, which is why mModeView must be assigned first.
        mModeView = button(context, 0);
        mModeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mModeClickListener != null) {
                    mModeClickListener.onClick(v);
                }
            }
        });
        setAotoScrollText(mMode);
        TextView exit = button(context, R.string.auto_scroll_exit);
        exit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListenerAutoScroll != null) {
                    // Only reports the stop; the window stays up until its owner dismisses it.
                    mListenerAutoScroll.changeScrollStatus(false);
                }
            }
        });
        buttons.addView(mModeView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(exit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        panel.addView(buttons);
        // Adds the panel to the bottom bar, which super.build emptied, so a rebuild does not stack
        // a second panel.
        addButtom(panel);
    }

    private TextView label(Context context, int textId) {
        TextView label = new TextView(context);
        // A zero id leaves the text unset for the caller to fill later.
        if (textId != 0) {
            label.setText(textId);
        }
        label.setTextColor(getResources().getColor(R.color.read_menu_text));
        return label;
    }

    private TextView button(Context context, int textId) {
        TextView button = label(context, textId);
        int padding = Util.dipToPixel(context, 12);
        button.setGravity(Gravity.CENTER);
        button.setPadding(0, padding, 0, padding);
        return button;
    }
}
