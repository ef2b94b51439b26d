package zc;

import android.app.Activity;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syhzx.txtFree.R;

/**
 * The book's info panel, pulled down over the page with two fingers: the chapter, how far it is read and
 * the time. While it is pulled it takes the touches (active, dragging); let go far enough it stays open,
 * else it goes back up.
 */
public class PageDivider {
    private final LinearLayout mPanel;
    private final TextView mProgress;
    private final TextView mTime;
    private boolean mActive;
    private boolean mDragging;
    private float mDownY;

    public PageDivider(Activity activity, ViewGroup container) {
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, activity.getResources().getDisplayMetrics());
        mPanel = new LinearLayout(activity);
        mPanel.setOrientation(LinearLayout.VERTICAL);
        mPanel.setPadding(pad, pad, pad, pad);
        mPanel.setBackgroundColor(Color.argb(0xEE, 0x22, 0x22, 0x22));
        mProgress = new TextView(activity);
        mProgress.setTextColor(Color.WHITE);
        mPanel.addView(mProgress);
        mTime = new TextView(activity);
        mTime.setTextColor(Color.LTGRAY);
        mPanel.addView(mTime);
        mPanel.setVisibility(View.GONE);
        container.addView(mPanel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    /** Where reading is: the chapter (0-based), and the part of it the page shows (percents, 0 to 1). */
    public void updateProgress(int chapterIndex, int page, boolean lastChapter, float startPercent, float endPercent) {
        String text = mPanel.getResources().getString(R.string.page_divider_progress, chapterIndex + 1,
                Math.round(endPercent * 100));
        if (lastChapter) {
            text += mPanel.getResources().getString(R.string.page_divider_last);
        }
        mProgress.setText(text);
        refreshTime();
    }

    public void refreshTime() {
        mTime.setText(DateFormat.format("HH:mm", System.currentTimeMillis()));
    }

    public boolean isActive() {
        return mActive;
    }

    public void setActive(boolean active) {
        mActive = active;
    }

    public boolean isDragging() {
        return mDragging;
    }

    /** The panel is pulled down part of the way. */
    public boolean isDividing() {
        return mDragging && mPanel.getVisibility() == View.VISIBLE;
    }

    /** A touch of a two-finger pull: the panel follows the fingers. */
    public boolean handleTouch(View view, MotionEvent event) {
        int height = Math.max(1, mPanel.getHeight());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                mActive = true;
                mDragging = true;
                mDownY = event.getY();
                mPanel.setVisibility(View.VISIBLE);
                mPanel.setTranslationY(-height);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    mPanel.setTranslationY(Math.min(0, event.getY() - mDownY - height));
                }
                return mDragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mDragging) {
                    return false;
                }
                mDragging = false;
                if (event.getActionMasked() != MotionEvent.ACTION_CANCEL && mPanel.getTranslationY() > -height / 2f) {
                    mPanel.animate().translationY(0).setDuration(150).start();
                } else {
                    dismiss();
                }
                return true;
            default:
                return mDragging;
        }
    }

    public boolean isShowing() {
        return mPanel.getVisibility() == View.VISIBLE;
    }

    public void dismiss() {
        mDragging = false;
        mActive = false;
        mPanel.setVisibility(View.GONE);
    }

    /** A key: back closes an open panel. */
    public boolean n(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && isShowing()) {
            dismiss();
            return true;
        }
        return false;
    }
}
