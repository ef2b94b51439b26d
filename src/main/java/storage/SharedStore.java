package storage;

/** The app's key-value store (KeyValueStore) under the name some code uses. */
public class SharedStore extends KeyValueStore {
    private static final SharedStore INSTANCE = new SharedStore();

    private SharedStore() {
    }

    public static SharedStore getInstance() {
        return INSTANCE;
    }
}
