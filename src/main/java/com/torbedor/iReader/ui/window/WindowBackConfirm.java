/*
 * Builds a full-window mask with a centred 280 dp card holding a cover image, a title and two
 * buttons, and sends taps on the cover and the buttons to one OnBottomBtnClickListener. The title
 * and the cover resource may be set before build. Their setters store the values and update the
 * views only once the views exist, and build replays the stored values at its end. Every tap
 * handler checks for a missing listener, so without one the taps simply do nothing.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.tools.Util;

/**
 * The card shown when the reader is left: a recommended book (its title and cover) with "go look" and "leave
 * reading". A tap beside the card closes it (as with every window) and the reading goes on.
 */
public class WindowBackConfirm extends AbsWindow {

    /** The card's choices: leave reading, open the recommended book, or its cover tapped. */
    public interface OnBottomBtnClickListener {
        void onExitClick();

        void onGoLookClick();

        void onPicClick();
    }

    private OnBottomBtnClickListener mListener;
    private TextView mTitleView;
    private ImageView mCoverView;
    /**
     * Kept so that values given before build last until build replays them at its end. A null
     * title or a zero resource means none was given.
     */
    private String mTitle;
    private int mCoverRes;

    public WindowBackConfirm(Context context) {
        super(context);
    }

    public WindowBackConfirm(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowBackConfirm(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnBottomBtnClickListener(OnBottomBtnClickListener listener) {
        mListener = listener;
    }

    /** The recommended book's title. */
    public void setTvTitle(String title) {
        mTitle = title;
        // Before build the view is null, so only the field is updated. A null title leaves the
        // view's current text, which after build is the default title string.
        if (mTitleView != null && title != null) {
            mTitleView.setText(title);
        }
    }

    /** The recommended book's cover. */
    public void setImageResource(int resId) {
        mCoverRes = resId;
        // Zero is skipped, so the image view keeps whatever it already shows.
        if (mCoverView != null && resId != 0) {
            mCoverView.setImageResource(resId);
        }
    }

    /** The recommended book's cover as downloaded, over the cover resource once the card is built; none keeps that. */
    public void setCoverBitmap(Bitmap cover) {
        if (mCoverView != null && cover != null) {
            mCoverView.setImageBitmap(cover);
        }
    }

    @Override
    public void build(int id) {
        super.build(id);
        Context context = getContext();
        // The mask colour covers the whole window around the card, not only the card itself.
        setBackgroundResource(R.color.read_window_mask);
        int padding = Util.dipToPixel(context, 20);
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        card.setPadding(padding, padding, padding, padding / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(getResources().getColor(R.color.read_window_dialog_bg));
        background.setCornerRadius(Util.dipToPixel(context, 8));
        card.setBackgroundDrawable(background);
        // Being clickable, the card takes the taps on its own empty areas, so they stop at the
        // card instead of reaching the window under it.
        card.setClickable(true);

        mCoverView = new ImageView(context);
        // Crops the cover to fill the 90 by 120 dp frame without distorting it.
        mCoverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mCoverView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onPicClick();
                }
            }
        });
        card.addView(mCoverView, new LinearLayout.LayoutParams(Util.dipToPixel(context, 90), Util.dipToPixel(context, 120)));

        mTitleView = new TextView(context);
        // Default text, shown until setTvTitle supplies a book title.
        mTitleView.setText(R.string.back_confirm_title);
        mTitleView.setGravity(Gravity.CENTER);
        mTitleView.setTextColor(getResources().getColor(R.color.read_window_dialog_text));
        mTitleView.setPadding(0, padding / 2, 0, padding / 2);
        card.addView(mTitleView);

        LinearLayout buttons = new LinearLayout(context);
        TextView exit = button(context, R.string.back_confirm_exit, R.color.read_window_text_secondary);
        exit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onExitClick();
                }
            }
        });
        TextView goLook = button(context, R.string.back_confirm_go_look, R.color.read_window_accent);
        goLook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onGoLookClick();
                }
            }
        });
        buttons.addView(exit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(goLook, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        // The buttons have zero width and weight 1 each in a full-width row, so they split the
        // card's width equally.
        card.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        LayoutParams params = new LayoutParams(Util.dipToPixel(context, 280), LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(card, params);
        // Replays the title and cover stored by setters that ran before build, when the views were
        // still null.
        setTvTitle(mTitle);
        setImageResource(mCoverRes);
    }

    /**
     * Shared look for both buttons. Only the label and the text colour differ: the secondary
     * colour for leaving and the accent colour for going to the book.
     */
    private TextView button(Context context, int textId, int colorId) {
        TextView button = new TextView(context);
        int padding = Util.dipToPixel(context, 12);
        button.setText(textId);
        button.setGravity(Gravity.CENTER);
        button.setPadding(0, padding, 0, padding);
        button.setTextColor(getResources().getColor(colorId));
        return button;
    }
}
