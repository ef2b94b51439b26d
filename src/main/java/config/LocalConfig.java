package config;

import storage.KeyValueStore;

/** The app's key-value store (KeyValueStore) under the name some code uses. */
public class LocalConfig extends KeyValueStore {
    private static final LocalConfig INSTANCE = new LocalConfig();

    private LocalConfig() {
    }

    public static LocalConfig getInstance() {
        return INSTANCE;
    }
}
