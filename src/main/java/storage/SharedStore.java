package storage;

public class SharedStore {
}
