package com.torbedor.iReader.View.box;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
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
 */
public class Line_SeekBar extends LinearLayout {
    private final SeekBar mSeekBar;
    private final TextView mLeft;
    private final TextView mRight;
    private int mMin;
    private ListenerSeek mListenerSeek;
    private ListenerSeekBtnClick mListenerBtn;

    public Line_SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        mLeft = button(context);
        mSeekBar = new SeekBar(context);
        addView(mSeekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mRight = button(context);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && mListenerSeek != null) {
                    mListenerSeek.adjust(Line_SeekBar.this, mMin + progress, mMin + seekBar.getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mListenerSeek != null) {
                    mListenerSeek.onSeek(Line_SeekBar.this, mMin + seekBar.getProgress(), mMin + seekBar.getMax());
                }
            }
        });
    }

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
        setSeekParam(max, min, current);
        bind(mLeft, left, showAliquot);
        bind(mRight, right, showAliquot);
    }

    private void bind(TextView button, final Aliquot aliquot, boolean show) {
        button.setVisibility(show ? VISIBLE : GONE);
        button.setCompoundDrawablesWithIntrinsicBounds(aliquot.mImageId, 0, 0, 0);
        if (aliquot.mTextId != 0) {
            button.setText(aliquot.mTextId);
        } else if (aliquot.mImageId == 0) {
            button.setText(aliquot.mAliquotValue < 0 ? "−" : "+");
        }
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListenerBtn != null) {
                    mListenerBtn.onClick(mMin + mSeekBar.getProgress(), aliquot.mAliquotValue, false, false);
                }
            }
        });
    }

    public void setSeekParam(int max, int min, int current) {
        mMin = min;
        mSeekBar.setMax(max - min);
        setProgress(current);
    }

    public void setProgress(int progress) {
        mSeekBar.setProgress(progress - mMin);
    }

    public void setListenerSeek(ListenerSeek listener) {
        mListenerSeek = listener;
    }

    public void setListenerBtnSeek(ListenerSeekBtnClick listener) {
        mListenerBtn = listener;
    }
}
