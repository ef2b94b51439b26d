/*
 * ZYDialog.Builder collects a content view, window settings and listeners, and create() applies
 * them to a new untitled ZYDialog in a fixed order: title feature, content, window background,
 * window attributes, then listeners. The tag set by setTagOnZYItemClick links a list inside the
 * content to the builder's item listener. Both listener wrappers pass on the ZYDialog itself
 * instead of the plain dialog interface.
 */
package com.torbedor.iReader.ui.view.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

/** The app's dialog. */
public class ZYDialog extends Dialog {
    /**
     * Tag value that marks the list create() looks for in the content.
     */
    private static final String TAG_ITEM_CLICK = "ZYDialog.itemClick";

    public ZYDialog(Context context) {
        super(context);
    }

    public ZYDialog(Context context, int theme) {
        super(context, theme);
    }

    public static Builder newDialog(Activity activity) {
        return new Builder(activity);
    }

    /** Marks the list whose taps go to the OnZYItemClickListener of the dialog that holds it. */
    public static void setTagOnZYItemClick(AdapterView<?> view) {
        // Replaces any tag the view already has, and must be set before create() runs for the list
        // to be found.
        view.setTag(TAG_ITEM_CLICK);
    }

    /** Makes a dialog around a content view, with its window's look and place. */
    public static class Builder {
        private final Activity mActivity;
        private int mTheme;
        private int mFormat;
        private int mAnimationId;
        /**
         * Defaults: a centred window, dimming left to the theme (negative), width left to the
         * window (0), and closing on a touch outside.
         */
        private int mGravity = Gravity.CENTER;
        private boolean mTransparent;
        private float mDimAmount = -1;
        private int mWidth;
        private View mContent;
        private int mOffsetX;
        private int mOffsetY;
        private int mBackgroundId;
        private OnZYKeyListener mKeyListener;
        private OnZYItemClickListener mItemClickListener;
        private DialogInterface.OnDismissListener mDismissListener;
        private boolean mCanceledOnTouchOutside = true;

        /**
         * Package-private: outside this package, builders come from newDialog.
         */
        Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder setTheme(int theme) {
            mTheme = theme;
            return this;
        }

        /** A PixelFormat, e.g. -3 translucent. */
        public Builder setWindowFormat(int format) {
            mFormat = format;
            return this;
        }

        /** A style of window animations. */
        public Builder setAnimationId(int animationId) {
            mAnimationId = animationId;
            return this;
        }

        public Builder setGravity(int gravity) {
            mGravity = gravity;
            return this;
        }

        public Builder setTransparent(boolean transparent) {
            mTransparent = transparent;
            return this;
        }

        public Builder setDimAmount(float dimAmount) {
            mDimAmount = dimAmount;
            return this;
        }

        public Builder setWindowWidth(int width) {
            mWidth = width;
            return this;
        }

        public Builder setContent(View content) {
            mContent = content;
            return this;
        }

        public Builder setOffsetX(int x) {
            mOffsetX = x;
            return this;
        }

        public Builder setOffsetY(int y) {
            mOffsetY = y;
            return this;
        }

        public Builder setBackgroundResource(int resId) {
            mBackgroundId = resId;
            return this;
        }

        public Builder setOnZYKeyCallbackListener(OnZYKeyListener listener) {
            mKeyListener = listener;
            return this;
        }

        public Builder setOnZYItemClickListener(OnZYItemClickListener listener) {
            mItemClickListener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            mDismissListener = listener;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            mCanceledOnTouchOutside = cancel;
            return this;
        }

        public ZYDialog create() {
            // A theme of 0 uses the default Dialog constructor.
            final ZYDialog dialog = mTheme == 0 ? new ZYDialog(mActivity) : new ZYDialog(mActivity, mTheme);
            // The no-title feature has to be requested before setContentView, or the window
            // rejects it.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(mContent);
            Window window = dialog.getWindow();
            // Transparent wins over a background resource; with neither, the theme's window
            // background stays.
            if (mTransparent) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            } else if (mBackgroundId != 0) {
                window.setBackgroundDrawableResource(mBackgroundId);
            }
            // The x and y offsets are always written and count from the gravity. Format, width and
            // animations change only when set to something other than 0.
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = mGravity;
            lp.x = mOffsetX;
            lp.y = mOffsetY;
            if (mFormat != 0) {
                lp.format = mFormat;
            }
            if (mWidth != 0) {
                lp.width = mWidth;
            }
            if (mAnimationId != 0) {
                lp.windowAnimations = mAnimationId;
            }
            // A negative dim amount, the default, leaves the theme's dimming alone; 0 or more sets
            // it and turns on dimming behind the dialog.
            if (mDimAmount >= 0) {
                lp.dimAmount = mDimAmount;
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            window.setAttributes(lp);
            if (mKeyListener != null) {
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                        // The wrapper hands the callback the ZYDialog and returns its answer, so
                        // true marks the key as handled.
                        return mKeyListener.onKeyCallback(dialog, keyCode, event);
                    }
                });
            }
            // findViewWithTag compares tags with equals, checks the content view itself too and
            // returns the first match.
            View list = mContent.findViewWithTag(TAG_ITEM_CLICK);
            if (list instanceof AdapterView && mItemClickListener != null) {
                ((AdapterView<?>) list).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mItemClickListener.onItemClick(dialog, parent, view, position, id);
                    }
                });
            }
            // A null listener simply leaves none.
            dialog.setOnDismissListener(mDismissListener);
            dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
            return dialog;
        }
    }
}
