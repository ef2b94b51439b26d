package qf;

public class ReadConfigManager {
}
