/*
 * One eager instance serves all callers; each getter and setter fetches the "key_value_store"
 * preferences file from the app context through prefs and holds no state of its own. Setters
 * commit with apply, which writes to disk in the background.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

/**
 * The app's small per-book counters and flags (how often a book was listened to, dialogs shown...), kept in
 * one SharedPreferences file.
 */
public class KeyValueStore {
    private static final KeyValueStore INSTANCE = new KeyValueStore();

    private KeyValueStore() {
    }

    public static KeyValueStore getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs() {
        return APP.getAppContext().getSharedPreferences("key_value_store", Context.MODE_PRIVATE);
    }

    /**
     * defValue comes back when the key is absent; a key stored with another type makes the
     * SharedPreferences getter throw ClassCastException.
     */
    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * Removing an absent key changes nothing.
     */
    public void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
