package prefs;

import storage.KeyValueStore;

/** The app's key-value store (KeyValueStore) under the name some code uses. */
public class PrefsStore extends KeyValueStore {
    private static final PrefsStore INSTANCE = new PrefsStore();

    private PrefsStore() {
    }

    public static PrefsStore getInstance() {
        return INSTANCE;
    }
}
