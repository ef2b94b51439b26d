package com.torbedor.iReader.idea;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;

/**
 * The app's idea actions (an idea deleted or changed on its page) told to the screens that registered for
 * them, newest receiver first; a receiver can keep an action from those after it.
 */
public class ActionObservable {
    /** Gets the actions of its filter. */
    public abstract static class ActionReceiver {
        private boolean mAborted;

        public abstract void onReceive(Context context, Intent intent);

        /** The action goes no further. */
        public void abortBroadcastImp() {
            mAborted = true;
        }
    }

    private final ArrayList<ActionReceiver> mReceivers = new ArrayList<ActionReceiver>();
    private final ArrayList<IntentFilter> mFilters = new ArrayList<IntentFilter>();

    public synchronized void register(ActionReceiver receiver, IntentFilter filter) {
        unregister(receiver);
        mReceivers.add(0, receiver);
        mFilters.add(0, filter);
    }

    public synchronized void unregister(ActionReceiver receiver) {
        int i = mReceivers.indexOf(receiver);
        if (i >= 0) {
            mReceivers.remove(i);
            mFilters.remove(i);
        }
    }

    public void notify(Context context, Intent intent) {
        ArrayList<ActionReceiver> receivers;
        ArrayList<IntentFilter> filters;
        synchronized (this) {
            receivers = new ArrayList<ActionReceiver>(mReceivers);
            filters = new ArrayList<IntentFilter>(mFilters);
        }
        for (int i = 0; i < receivers.size(); i++) {
            if (filters.get(i).hasAction(intent.getAction())) {
                ActionReceiver receiver = receivers.get(i);
                receiver.mAborted = false;
                receiver.onReceive(context, intent);
                if (receiver.mAborted) {
                    return;
                }
            }
        }
    }
}
