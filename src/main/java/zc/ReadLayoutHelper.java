package zc;

public class ReadLayoutHelper {
}
