package com.torbedor.iReader.Platform.Collection.behavior;

import java.util.HashMap;

/** Stand-in for the analytics service: events are dropped. */
public class BEvent {
    public static void event(String name) {
    }

    public static void event(String name, HashMap<String, String> params) {
    }
}
