/*
 * Builds a brightness slider with -/+ step buttons and a row holding a "follow the system" switch
 * and an end view, which subclasses replace through addSwitchRowEnd. Call init before build to set
 * the range, value, step and switch state. Dragging the slider and tapping a step button both go
 * through changeBright, which stores mCurrent and reports onChangeBright. Toggling the switch
 * updates mSysBright, dims or restores the slider and reports onSwitchSys, unless the change came
 * from onChangeSysSwitch, which mUpdatingSwitch suppresses.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.View.box.Aliquot;
import com.torbedor.iReader.View.box.Line_SeekBar;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;

/**
 * The brightness panel: a brightness slider with -/+ steps, a "follow the system" switch and the eye-protection
 * button (its tap and long press go to the listeners given with setOnClickListener / setOnLongClickListener).
 */
public class WindowReadBright extends WindowBase {
    protected int mMax = 100;
    protected int mMin = 10;
    protected int mCurrent = 50;
    protected int mStep = 1;
    protected boolean mSysBright;
    protected ListenerBright mListenerBright;
    protected Line_SeekBar mBrightBar;
    protected LinearLayout mSwitchRow;
    private Switch mSysSwitch;
    /**
     * This flag is true only while onChangeSysSwitch calls setChecked, so the switch's change
     * listener knows not to report a change the caller made itself.
     */
    private boolean mUpdatingSwitch;
    private TextView mEyeView;
    private OnClickListener mEyeClickListener;
    private OnLongClickListener mEyeLongClickListener;

    public WindowReadBright(Context context) {
        super(context);
    }

    public WindowReadBright(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowReadBright(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The slider's range, its value, the step of the -/+ buttons and whether the system brightness is followed. */
    public void init(int max, int min, int current, int step, boolean sysBright) {
        mMax = max;
        mMin = min;
        // The value is clamped into [min, max]; for example init(100, 10, 5, ...) stores 10, and a
        // current of 150 stores 100.
        mCurrent = Math.max(min, Math.min(max, current));
        mStep = step;
        mSysBright = sysBright;
    }

    public void setListenerBright(ListenerBright listener) {
        mListenerBright = listener;
    }

    /** The eye-protection button's tap. */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Overriding View's own setter means these listeners are not attached to the window. They
        // are stored, and the eye button built in addSwitchRowEnd calls them. The field is read at
        // tap time, so a listener set after build still takes effect.
        mEyeClickListener = listener;
    }

    /** The eye-protection button's long press. */
    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        mEyeLongClickListener = listener;
    }

    /** Shows the "follow the system" switch on or off without reporting it. */
    public void onChangeSysSwitch(boolean on) {
        mSysBright = on;
        if (mSysSwitch != null) {
            mUpdatingSwitch = true;
            mSysSwitch.setChecked(on);
            mUpdatingSwitch = false;
        }
    }

    /** Dims the slider while the system brightness is followed. */
    public void setEnableSysBright(boolean on) {
        if (mBrightBar != null) {
            // Only the alpha changes, from 0.4 while the system brightness is followed to 1
            // otherwise; the slider still accepts input either way.
            mBrightBar.setAlpha(on ? 0.4f : 1f);
        }
    }

    /** The eye-protection button's icon and text colour. */
    public void setEyeProctectBg(int iconId, String color) {
        // Until build has created the eye button, this call does nothing.
        if (mEyeView != null) {
            mEyeView.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
            // Color.parseColor takes #RRGGBB or #AARRGGBB and throws IllegalArgumentException on
            // any other format, so callers must pass a string in one of those forms.
            mEyeView.setTextColor(Color.parseColor(color));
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

        mBrightBar = new Line_SeekBar(context, null);
        Aliquot darker = new Aliquot(R.drawable.ic_read_item_bright_low, 0, 1);
        // The low-brightness step carries -mStep and the high one carries +mStep; the step
        // listener below adds this value to the current progress.
        darker.mAliquotValue = -mStep;
        Aliquot brighter = new Aliquot(R.drawable.ic_read_item_bright_hight, 0, 0);
        brighter.mAliquotValue = mStep;
        mBrightBar.init(mMax, mMin, mCurrent, darker, brighter, true);
        mBrightBar.setListenerSeek(new ListenerSeek() {
            @Override
            public void adjust(View view, int progress, int max) {
                changeBright(progress);
            }

            @Override
            public void onSeek(View view, int progress, int max) {
            }
        });
        mBrightBar.setListenerBtnSeek(new ListenerSeekBtnClick() {
            @Override
            public void onClick(int current, int step, boolean isNext, boolean isPrev) {
                // The sum is clamped to the range; for example current 12 with step -5 and min 10
                // gives 10.
                int value = Math.max(mMin, Math.min(mMax, current + step));
                mBrightBar.setProgress(value);
                changeBright(value);
            }
        });
        panel.addView(mBrightBar);

        mSwitchRow = new LinearLayout(context);
        mSwitchRow.setGravity(Gravity.CENTER_VERTICAL);
        mSysSwitch = newSwitch(context, R.string.bright_sys);
        // The switch is set before its listener is attached, so the initial state is not reported.
        mSysSwitch.setChecked(mSysBright);
        mSysSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mUpdatingSwitch) {
                    return;
                }
                mSysBright = isChecked;
                setEnableSysBright(isChecked);
                if (mListenerBright != null) {
                    mListenerBright.onSwitchSys(isChecked);
                }
            }
        });
        // Weight 1 with a width of 0 lets the switch take the space left over, which pushes the
        // row's end view to the right.
        mSwitchRow.addView(mSysSwitch, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        addSwitchRowEnd(context, mSwitchRow);
        panel.addView(mSwitchRow);
        // Applies the dimming that matches the starting switch state, because setChecked above
        // fired no listener.
        setEnableSysBright(mSysBright);
        addButtom(panel);
    }

    /** The end of the switch row: the eye-protection button. */
    protected void addSwitchRowEnd(Context context, LinearLayout row) {
        mEyeView = new TextView(context);
        mEyeView.setText(R.string.setting_protect_eyes_model_text);
        mEyeView.setGravity(Gravity.CENTER_VERTICAL);
        mEyeView.setCompoundDrawablePadding(Util.dipToPixel(context, 4));
        if (ConfigMgr.getInstance().getReadConfig().mProtectEyes) {
            setEyeProctectBg(R.drawable.menu_eyes_icon2, "#888bb900");
        } else {
            setEyeProctectBg(R.drawable.menu_eyes_icon1, "#666666");
        }
        mEyeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEyeClickListener != null) {
                    mEyeClickListener.onClick(v);
                }
            }
        });
        mEyeView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns false when no long-press listener is set, so the long press is not
                // consumed.
                return mEyeLongClickListener != null && mEyeLongClickListener.onLongClick(v);
            }
        });
        row.addView(mEyeView);
    }

    protected Switch newSwitch(Context context, int textId) {
        Switch view = new Switch(context);
        view.setText(textId);
        view.setTextColor(getResources().getColor(R.color.read_menu_text));
        int padding = Util.dipToPixel(context, 8);
        view.setPadding(0, padding, padding * 2, padding);
        return view;
    }

    /**
     * Both the slider drag and the step buttons end here, so mCurrent always holds the last value
     * that was reported.
     */
    private void changeBright(int value) {
        mCurrent = value;
        if (mListenerBright != null) {
            mListenerBright.onChangeBright(value);
        }
    }
}
