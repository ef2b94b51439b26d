package reading;

public class ReadPanel {
}
