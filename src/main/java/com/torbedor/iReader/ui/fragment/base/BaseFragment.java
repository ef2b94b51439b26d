package com.torbedor.iReader.ui.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.window.WindowControl;

/**
 * Base of the app's fragments: holds the presenter, shares the host screen's windows (mControl) and handler (whose
 * messages the host hands to handleMessage), and takes the keys, touches and back press the host hands it.
 */
public class BaseFragment<P extends FragmentPresenter> extends Fragment {
    public P mPresenter;
    public WindowControl mControl;
    private static CoverFragmentManager sCoverFragmentManager = new CoverFragmentManager();
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            BaseFragment.this.handleMessage(msg);
        }
    };

    public void setPresenter(P presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = (Activity) context;
        mControl = activity instanceof ActivityBase ? ((ActivityBase) activity).mControl : new WindowControl(activity);
    }

    /** The host screen's handler when it is an ActivityBase (it hands its messages to handleMessage), else our own. */
    public Handler getHandler() {
        Activity activity = getActivity();
        return activity instanceof ActivityBase ? ((ActivityBase) activity).getHandler() : mHandler;
    }

    /** A message of getHandler(); true when it was handled. */
    public boolean handleMessage(Message msg) {
        return false;
    }

    public CoverFragmentManager getCoverFragmentManager() {
        return sCoverFragmentManager;
    }

    public void showProgressDialog(String msg, APP.CancelCallback callback, Object param) {
        APP.showProgressDialog(msg, callback, param);
    }

    public void hideProgressDialog() {
        APP.hideProgressDialog();
    }

    public boolean isFinishing() {
        return getActivity() == null || getActivity().isFinishing();
    }

    public void setResult(int resultCode, Intent data) {
        if (getActivity() != null) {
            getActivity().setResult(resultCode, data);
        }
    }

    /** Closes the screen that holds this fragment. */
    public void finish() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /** The back key; true when the fragment took it. */
    public boolean onBackPress() {
        return false;
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /** Whether a swipe from the edge may close the screen. */
    public boolean enableGesture() {
        return true;
    }

    /** The day/night theme changed. */
    public void onNightChanged() {
    }
}
