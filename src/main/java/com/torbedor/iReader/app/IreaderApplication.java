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
}
