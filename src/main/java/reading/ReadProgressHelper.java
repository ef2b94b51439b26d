package reading;

public class ReadProgressHelper {
}
