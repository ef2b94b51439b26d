package reader;

public class AutoFlipHelper {
}
