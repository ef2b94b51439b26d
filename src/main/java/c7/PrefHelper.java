package c7;

import storage.KeyValueStore;

/** The app's key-value store (KeyValueStore) under the name some code uses. */
public class PrefHelper extends KeyValueStore {
    private static final PrefHelper INSTANCE = new PrefHelper();

    private PrefHelper() {
    }

    public static PrefHelper getInstance() {
        return INSTANCE;
    }
}
