package windowstate;

public class WindowStateChecker {
}
