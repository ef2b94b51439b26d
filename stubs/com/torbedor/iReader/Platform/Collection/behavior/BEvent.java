/*
 * Logs every event at info level under tag BEvent, with its id or arguments, instead of sending it
 * anywhere.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the analytics service: events are written to the log instead of being uploaded.
 */
public class BEvent {
    public static void event(String id) {
        Log.i("BEvent", id);
    }

    public static void event(String id, Map<String, String> args) {
        Log.i("BEvent", id + " " + args);
    }

    public static void event(String id, String value) {
        Log.i("BEvent", id + " " + value);
    }

    public static void event(String id, int value) {
        Log.i("BEvent", id + " " + value);
    }

    public static void clickEvent(Map<String, String> args, boolean now, Object extra) {
        Log.i("BEvent", "click " + args);
    }

    public static void showEvent(Map<String, String> args, boolean now, Object extra) {
        Log.i("BEvent", "show " + args);
    }
}
