package zc;

public class ReadStateHelper {
}
