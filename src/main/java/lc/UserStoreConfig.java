package lc;

public class UserStoreConfig {
}
