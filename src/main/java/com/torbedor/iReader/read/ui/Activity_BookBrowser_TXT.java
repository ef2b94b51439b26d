package com.torbedor.iReader.read.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * The reader's screen: holds BookBrowserFragment with the book to open (extras KEY_*, or a file given by ACTION_VIEW)
 * and hands it the keys, touches, back press and activity results. It keeps the screen on while the reader is used.
 */
public class Activity_BookBrowser_TXT extends ActivityBase {
    public static final String KEY_BOOK_PATH = "FilePath";
    public static final String KEY_BOOK_ID = "BookId";
    public static final String KEY_CHAPTER_INDEX = "ChapterIndex";
    public static final String KEY_SKIP_POSITION = "SkipPosition";
    public static final String KEY_SHELF_HIDE = "ShelfHide";
    public static final String KEY_READ_MODE = "ReadMode";
    public static final String KEY_DETAIL_MODE = "DetailMode";
    public static final String KEY_DETAIL_DATA = "DetailData";
    public static final String KEY_BOOK_NAME = "BookName";
    /** Set by whoever opens the reader at KEY_CHAPTER_INDEX; the fragment uses the index once and clears it. */
    public static boolean sPositionPending;

    public BookBrowserFragment mFragment;
    /** Auto reading keeps the screen on whatever the idle time. */
    public boolean mForceScreenOn;
    /** The system's screen-off timeout (ms): the screen stays on this long after the last touch or key. */
    public int mScreenTimeOut = 5 * 60 * 1000;
    public boolean mProgressDialogNeedHideNavBar;
    public final Runnable mOffScreenRunnable = new Runnable() {
        @Override
        public void run() {
            offScreenOn();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.reader_fragment_container);
        setContentView(content);
        if (savedInstanceState == null) {
            mFragment = new BookBrowserFragment();
            mFragment.setArguments(readArguments(getIntent()));
            getSupportFragmentManager().beginTransaction().replace(R.id.reader_fragment_container, mFragment).commitNow();
        } else {
            mFragment = (BookBrowserFragment) getSupportFragmentManager().findFragmentById(R.id.reader_fragment_container);
        }
    }

    /** The fragment's arguments: the extras, with the path of a file opened by ACTION_VIEW. */
    private Bundle readArguments(Intent intent) {
        Bundle args = intent.getExtras() == null ? new Bundle() : new Bundle(intent.getExtras());
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null && !args.containsKey(KEY_BOOK_PATH)) {
            args.putString(KEY_BOOK_PATH, intent.getData().getPath());
        }
        return args;
    }

    @Override
    protected void onResume() {
        super.onResume();
        restScreenOn();
    }

    @Override
    protected void onPause() {
        super.onPause();
        getHandler().removeCallbacks(mOffScreenRunnable);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return (mFragment != null && mFragment.dispatchKeyEvent(event)) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return (mFragment != null && mFragment.dispatchTouchEvent(ev)) || super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return (mFragment != null && mFragment.onKeyDown(keyCode, event)) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return (mFragment != null && mFragment.onKeyUp(keyCode, event)) || super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (mFragment == null || !mFragment.onBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of requests the fragment made reach it through the fragment manager; those made through this
        // screen are handed on here.
        if ((requestCode >> 16) == 0 && mFragment != null) {
            mFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The engine posts its messages to this screen's handler: they are the fragment's. */
    @Override
    public boolean handleMessage(Message msg) {
        return mFragment != null && mFragment.handleMessage(msg);
    }

    @Override
    public void onThemeChanged(boolean isNightModel) {
        if (mFragment != null) {
            mFragment.onNightChanged();
        }
    }

    @Override
    public boolean isEnableGuesture() {
        return mFragment != null && mFragment.enableGesture();
    }

    /** The screen stays on for the system's timeout from now (for good while auto reading). */
    public void restScreenOn() {
        setScreenOn();
        getHandler().removeCallbacks(mOffScreenRunnable);
        if (!mForceScreenOn) {
            getHandler().postDelayed(mOffScreenRunnable, mScreenTimeOut);
        }
    }

    public void setScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** The screen may go off as the system decides. */
    public void offScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** The screen's brightness follows the system again. */
    public void setBrightnessToSystem() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(params);
    }

    public void hideSystemStatusBar() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void showSystemStatusBar() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** Whether the navigation bar is to be hidden again when a progress dialog closes (the listen panel is up). */
    public void setProgressDialogNeedHideNavBar(boolean need) {
        mProgressDialogNeedHideNavBar = need;
    }

    public boolean isDialogProgressShown() {
        return APP.isProgressDialogShowing();
    }

    public boolean isInMultiWindow() {
        return Build.VERSION.SDK_INT >= 24 ? isInMultiWindowMode() : APP.isInMultiWindowMode;
    }

    /** Leaves the reader. */
    public void finishReading() {
        finish();
    }
}
