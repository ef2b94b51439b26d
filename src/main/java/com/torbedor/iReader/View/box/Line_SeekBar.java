/*
 * Lays out a row of a left step button, a SeekBar and a right step button, and shifts the
 * SeekBar's 0-based progress by mMin to get the values it reports. init or setSeekParam must run
 * first, to set mMin and the SeekBar's max to max − min. Drags go to the ListenerSeek with mMin
 * added back. Step buttons only tell the ListenerSeekBtnClick the current value and their step;
 * the bar does not move on its own. The remaining setters pass drawables, track height and enabled
 * state on to the SeekBar and the end buttons.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;

/**
 * A seek bar between two step buttons, over the values min..max. A drag reports adjust while it moves and
 * onSeek where it is let go; a step button reports its step to the button listener, which moves the value.
 * While a finger drags it, the view carries the tag R.id.id_read_menu_seekbar_tracking = true.
 */
public class Line_SeekBar extends LinearLayout {
    private final SeekBar mSeekBar;
    private final TextView mLeft;
    private final TextView mRight;
    /**
     * The value at progress 0; every value taken in or reported is offset by it.
     */
    private int mMin;
    private ListenerSeek mListenerSeek;
    private ListenerSeekBtnClick mListenerBtn;
    /** Only a press on the thumb moves the value (a tap on the track does not jump there). */
    private boolean mJustDownThumb;
    private Drawable mBackgroundDrawable;
    private boolean mNeedDrawBG;

    public Line_SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // The order of the addView calls sets the row order, and width 0 with weight 1 gives the
        // bar the width left over by the buttons.
        mLeft = button(context);
        mSeekBar = new SeekBar(context);
        addView(mSeekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mRight = button(context);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user changes are reported, so a setProgress from code is not echoed back.
                // For example, min 10 and max 30 give a SeekBar max of 20, and progress 5 is
                // reported as adjust(this, 15, 30).
                if (fromUser && mListenerSeek != null) {
                    mListenerSeek.adjust(Line_SeekBar.this, mMin + progress, mMin + seekBar.getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                setTag(R.id.id_read_menu_seekbar_tracking, Boolean.TRUE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setTag(R.id.id_read_menu_seekbar_tracking, Boolean.FALSE);
                // The tag is cleared before onSeek, so a listener that reads it sees false.
                if (mListenerSeek != null) {
                    mListenerSeek.onSeek(Line_SeekBar.this, mMin + seekBar.getProgress(), mMin + seekBar.getMax());
                }
            }
        });
        mSeekBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // a press beside the thumb is taken and dropped
                return mJustDownThumb && event.getAction() == MotionEvent.ACTION_DOWN && !onThumb(event.getX());
            }
        });
    }

    /**
     * x counts as on the thumb within one thumb width either side of its bounds, shifted by the
     * left padding less the thumb offset. For example, padding 16, offset 10, bounds.left 100 and
     * width 30 give a left of 106, so x from 76 to 166 counts. With no thumb drawable, any press
     * counts.
     */
    private boolean onThumb(float x) {
        Drawable thumb = mSeekBar.getThumb();
        if (thumb == null) {
            return true;
        }
        Rect bounds = thumb.getBounds();
        int left = mSeekBar.getPaddingLeft() - mSeekBar.getThumbOffset() + bounds.left;
        int slop = bounds.width();
        return x >= left - slop && x <= left + bounds.width() + slop;
    }

    /**
     * Appends the button to the row, so the order of the calls decides its place; its minimum
     * width is 40dp.
     */
    private TextView button(Context context) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(getResources().getColor(R.color.read_menu_text));
        button.setMinWidth((int) (40 * getResources().getDisplayMetrics().density));
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return button;
    }

    /** The values min..max with the current one, and the step buttons (shown when showAliquot). */
    public void init(int max, int min, int current, Aliquot left, Aliquot right, boolean showAliquot) {
        // setSeekParam runs first because it sets mMin, which setProgress subtracts.
        setSeekParam(max, min, current);
        bind(mLeft, left, showAliquot);
        bind(mRight, right, showAliquot);
    }

    private void bind(TextView button, final Aliquot aliquot, boolean show) {
        button.setVisibility(show ? VISIBLE : GONE);
        button.setCompoundDrawablesWithIntrinsicBounds(aliquot.mImageId, 0, 0, 0);
        // A size or colour of 0 keeps the one the button already has, at first the defaults from
        // button().
        if (aliquot.mTextSize != 0) {
            button.setTextSize(aliquot.mTextSize);
        }
        if (aliquot.mTextColor != 0) {
            button.setTextColor(aliquot.mTextColor);
        }
        // The label is chosen in this order: text id, then text, then, for a button with no
        // picture, a sign: a negative step shows a minus, zero or more shows a plus.
        if (aliquot.mTextId != 0) {
            button.setText(aliquot.mTextId);
        } else if (aliquot.mText != null) {
            button.setText(aliquot.mText);
        } else if (aliquot.mImageId == 0) {
            button.setText(aliquot.mAliquotValue < 0 ? "−" : "+");
        }
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListenerBtn != null) {
                    // The value is reported as mMin plus progress, with isNext and isPrev both
                    // false.
                    mListenerBtn.onClick(mMin + mSeekBar.getProgress(), aliquot.mAliquotValue, false, false);
                }
            }
        });
    }

    public void setSeekParam(int max, int min, int current) {
        mMin = min;
        // For example, max 30 and min 10 give a SeekBar max of 20, and a current of 25 becomes
        // progress 15.
        mSeekBar.setMax(max - min);
        setProgress(current);
    }

    public void setProgress(int progress) {
        mSeekBar.setProgress(progress - mMin);
    }

    public void setIsJustDownThumb(boolean justDownThumb) {
        mJustDownThumb = justDownThumb;
    }

    /** The background drawn behind the bar while setNeedDrawBG is on. */
    public void setmBackgroundDrawable(Drawable drawable) {
        mBackgroundDrawable = drawable;
        applyBackground();
    }

    public void setNeedDrawBG(boolean needDrawBG) {
        mNeedDrawBG = needDrawBG;
        applyBackground();
    }

    /** The colour of the background behind the bar. */
    public void setBGColor(int color) {
        if (mBackgroundDrawable != null) {
            // mutate() keeps the filter off other drawables that share this one's state. The
            // colour reaches only the drawable set at the time of the call, so it is lost when
            // setmBackgroundDrawable sets another.
            mBackgroundDrawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    private void applyBackground() {
        mSeekBar.setBackground(mNeedDrawBG ? mBackgroundDrawable : null);
    }

    public void setProgressDrawable(Drawable drawable) {
        mSeekBar.setProgressDrawable(drawable);
    }

    public void setThumb(Drawable thumb) {
        mSeekBar.setThumb(thumb);
    }

    public void setSplitTrack(boolean splitTrack) {
        mSeekBar.setSplitTrack(splitTrack);
    }

    /** The greatest height of the bar's track. */
    public void setMaxHeight(int maxHeight) {
        mSeekBar.setMaxHeight(maxHeight);
    }

    /** A picture at the left end (shown even without step buttons). */
    public void setLeftDrawable(Drawable drawable) {
        showEnd(mLeft, drawable, null);
    }

    public void setRightDrawable(Drawable drawable) {
        showEnd(mRight, drawable, null);
    }

    /** A word at the left end (shown even without step buttons). */
    public void setLeftText(String text) {
        showEnd(mLeft, null, text);
    }

    public void setRightText(String text) {
        showEnd(mRight, null, text);
    }

    /**
     * Shows the end even if init hid it and sets both picture and text, so setting one clears the
     * other; the click listener set by bind stays.
     */
    private static void showEnd(TextView end, Drawable drawable, String text) {
        end.setVisibility(VISIBLE);
        end.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        end.setText(text);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // LinearLayout.setEnabled does not reach the children, so each part is enabled here.
        super.setEnabled(enabled);
        mSeekBar.setEnabled(enabled);
        mLeft.setEnabled(enabled);
        mRight.setEnabled(enabled);
    }

    public void setListenerSeek(ListenerSeek listener) {
        mListenerSeek = listener;
    }

    public void setListenerBtnSeek(ListenerSeekBtnClick listener) {
        mListenerBtn = listener;
    }
}
