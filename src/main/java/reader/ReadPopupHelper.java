package reader;

public class ReadPopupHelper {
}
