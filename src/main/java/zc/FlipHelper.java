package zc;

public class FlipHelper {
}
