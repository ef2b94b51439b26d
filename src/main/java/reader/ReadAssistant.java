package reader;

public class ReadAssistant {
}
