package com.torbedor.iReader.ui.view.bookCityWindow;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.tools.Util;

import webwindow.CloseIconListener;

/**
 * A web page over the reading screen, rising from the bottom: a title bar (title and close) over a WindowWebView.
 * Its height is a third of the screen per size step (3: the whole screen); the part above it is a mask, and a
 * tap there closes it like the close button.
 */
public class CommonWindow extends FrameLayout {
    private static final int ANIMATION_MS = 250;

    private final LinearLayout mContent;
    private final LinearLayout mTitleBar;
    private final TextView mTitleView;
    private final WindowWebView mWebView;
    private int mSize = 3;
    private int mMaskArea;
    private Animation.AnimationListener mAnimationListener;
    private CloseIconListener mCloseListener;

    public CommonWindow(Context context) {
        super(context);
        int padding = Util.dipToPixel(context, 12);
        mContent = new LinearLayout(context);
        mContent.setOrientation(LinearLayout.VERTICAL);
        mContent.setBackgroundResource(R.color.read_window_dialog_bg);

        mTitleBar = new LinearLayout(context);
        mTitleBar.setGravity(Gravity.CENTER_VERTICAL);
        mTitleBar.setClickable(true);
        mTitleView = new TextView(context);
        mTitleView.setSingleLine(true);
        mTitleView.setTextColor(getResources().getColor(R.color.read_window_dialog_text));
        mTitleView.setPadding(padding, padding, padding, padding);
        mTitleBar.addView(mTitleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView close = new TextView(context);
        close.setText(R.string.common_window_close);
        close.setTextColor(getResources().getColor(R.color.read_window_accent));
        close.setPadding(padding, padding, padding, padding);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose();
            }
        });
        mTitleBar.addView(close);
        mContent.addView(mTitleBar);

        mWebView = new WindowWebView(context);
        mContent.addView(mWebView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.BOTTOM));
    }

    /** The height in thirds of the screen (1 to 3). */
    public void setSize(int size) {
        mSize = Math.max(1, Math.min(3, size));
        requestLayout();
    }

    /** The height of the mask above the page: the page starts no higher than this. */
    public void setMaskArea(int top) {
        mMaskArea = top;
        requestLayout();
    }

    /** Told when the rise animation starts and ends. */
    public void setAnimationListener(Animation.AnimationListener listener) {
        mAnimationListener = listener;
    }

    public void setIClickCloseIconListener(CloseIconListener listener) {
        mCloseListener = listener;
    }

    public WindowWebView getWebView() {
        return mWebView;
    }

    public void setShowTitleBar(boolean show) {
        mTitleBar.setVisibility(show ? VISIBLE : GONE);
    }

    public void setShowTitle(boolean show, String title) {
        setShowTitleBar(show);
        mTitleView.setText(title);
    }

    /** Whether the page has loaded. */
    public boolean isContentLoaded() {
        return mWebView.isLoadFinished();
    }

    /** Becoming visible, the page rises from the bottom. */
    @Override
    public void setVisibility(int visibility) {
        boolean rising = visibility == VISIBLE && getVisibility() != VISIBLE;
        super.setVisibility(visibility);
        if (rising) {
            Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
            animation.setDuration(ANIMATION_MS);
            animation.setAnimationListener(mAnimationListener);
            mContent.startAnimation(animation);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        LayoutParams params = (LayoutParams) mContent.getLayoutParams();
        params.height = Math.min(height * mSize / 3, height - mMaskArea);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** A tap on the mask closes the window; the screen below gets no touch while it is shown. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < mContent.getTop()) {
            onClose();
        }
        return true;
    }

    private void onClose() {
        if (mCloseListener != null) {
            mCloseListener.onCloseClick();
        }
    }
}
