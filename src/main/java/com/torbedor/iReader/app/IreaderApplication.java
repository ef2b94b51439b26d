package com.torbedor.iReader.app;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

public class IreaderApplication extends Application {
    private static IreaderApplication sInstance;
    private Handler mHandler;

    public static IreaderApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        mHandler = new Handler(Looper.getMainLooper());
    }

    public Handler getHandler() {
        return mHandler;
    }

    /** Runs the task on the main thread: now when called there, else as soon as it is free. */
    public void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mHandler.post(task);
        }
    }
}
