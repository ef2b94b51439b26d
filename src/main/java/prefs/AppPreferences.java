package prefs;

import storage.KeyValueStore;

/** The app's key-value store (KeyValueStore) under the name some code uses. */
public class AppPreferences extends KeyValueStore {
    private static final AppPreferences INSTANCE = new AppPreferences();

    private AppPreferences() {
    }

    public static AppPreferences getInstance() {
        return INSTANCE;
    }
}
