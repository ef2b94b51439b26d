package progress;

public class ProgressHelper {
}
