/*
 * Keeps a count per feature in the private preferences file task, keyed feature_<n>, behind a
 * lazily created singleton.
 */
package com.torbedor.iReader.task;

import android.content.Context;

import com.torbedor.iReader.app.APP;

/** Counts how often each feature task (6 = scan a code) has been done. */
public class TaskMgr {
    private static TaskMgr sInstance;

    public static synchronized TaskMgr getInstance() {
        if (sInstance == null) {
            sInstance = new TaskMgr();
        }
        return sInstance;
    }

    public void addFeatureTask(int feature) {
        // Feature 6 gives the key feature_6; a first call stores 1, because a missing key reads as
        // 0.
        String key = "feature_" + feature;
        android.content.SharedPreferences sp = APP.getAppContext().getSharedPreferences("task", Context.MODE_PRIVATE);
        sp.edit().putInt(key, sp.getInt(key, 0) + 1).apply();
    }
}
