package zc;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import ic.BookBrowserController;
import readview.ReadLayoutListener;

/**
 * A pendant over the reading page: a web page (the address a book page gives) shown in a given place of the
 * page's container, until it is dismissed.
 */
public class ReadLayoutHelper {
    private final Activity mActivity;
    private final FrameLayout mContainer;
    private final Rect mRect;
    private WebView mView;
    private ReadLayoutListener mListener;

    public ReadLayoutHelper(Activity activity, BookBrowserController controller, FrameLayout container, Rect rect) {
        mActivity = activity;
        mContainer = container;
        mRect = new Rect(rect);
    }

    public void setOnStateListener(ReadLayoutListener listener) {
        mListener = listener;
    }

    /** Shows the page at url in the place given. */
    public void show(String url) {
        if (mActivity == null || mContainer == null || mActivity.isFinishing()) {
            if (mListener != null) {
                mListener.onCancel();
            }
            return;
        }
        if (mView == null) {
            mView = new WebView(mActivity);
            mView.setWebViewClient(new WebViewClient());
            mView.getSettings().setJavaScriptEnabled(true);
        }
        if (mView.getParent() == null) {
            mContainer.addView(mView, layoutParams());
        }
        mView.loadUrl(url);
        if (mListener != null) {
            mListener.onShow();
        }
    }

    private FrameLayout.LayoutParams layoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                mRect.width() > 0 ? mRect.width() : ViewGroup.LayoutParams.MATCH_PARENT,
                mRect.height() > 0 ? mRect.height() : ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = mRect.left;
        params.topMargin = mRect.top;
        return params;
    }

    public boolean isShowing() {
        return mView != null && mView.getParent() != null && mView.getVisibility() == View.VISIBLE;
    }

    public void dismiss() {
        if (mView != null && mView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mView.getParent()).removeView(mView);
            mView.destroy();
            mView = null;
            if (mListener != null) {
                mListener.onDismiss();
            }
        }
    }

    /** The page was laid out again (the screen turned): the pendant moves offset down from its place. */
    public void reset(int offset) {
        if (mView != null && mView.getParent() != null) {
            FrameLayout.LayoutParams params = layoutParams();
            params.topMargin += offset;
            mView.setLayoutParams(params);
        }
    }
}
