package com.torbedor.iReader.idea;

import android.content.Intent;
import android.content.IntentFilter;

import com.torbedor.iReader.app.APP;

/** The app's one ActionObservable: screens register for idea actions, pages send them. */
public class ActionManager {
    private static final ActionObservable sObservable = new ActionObservable();

    public static void registerBroadcastReceiver(ActionObservable.ActionReceiver receiver, IntentFilter filter) {
        sObservable.register(receiver, filter);
    }

    public static void unregisterBroadcastReceiver(ActionObservable.ActionReceiver receiver) {
        sObservable.unregister(receiver);
    }

    /** Tells the screens registered for the intent's action, newest first. */
    public static void sendBroadcast(Intent intent) {
        sObservable.notify(APP.getAppContext(), intent);
    }
}
