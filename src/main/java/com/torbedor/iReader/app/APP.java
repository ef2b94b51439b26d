package com.torbedor.iReader.app;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public class APP {
    private static WeakReference<Activity> sCurrActivity = new WeakReference<Activity>(null);

    public static Context getAppContext() {
        return IreaderApplication.getInstance();
    }

    public static Activity getCurrActivity() {
        return sCurrActivity.get();
    }

    /** Called by each screen when it comes to the front. */
    public static void setCurrActivity(Activity activity) {
        sCurrActivity = new WeakReference<Activity>(activity);
    }

    public static void showToast(int resId) {
        showToast(getAppContext().getString(resId));
    }

    public static void showToast(final String text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(getAppContext(), text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getAppContext(), text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /** Sets the list's scroll listener; images load on their own threads, so nothing needs pausing. */
    public static void setPauseOnScrollListener(AbsListView listView, AbsListView.OnScrollListener listener) {
        listView.setOnScrollListener(listener);
    }
}
