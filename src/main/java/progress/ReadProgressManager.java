package progress;

public class ReadProgressManager {
}
