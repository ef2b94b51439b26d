package storage;

public class KeyValueStore {
}
