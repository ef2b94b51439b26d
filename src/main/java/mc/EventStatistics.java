package mc;

/** What went wrong when a book would not open: the engine's code and text, and what the reader showed. */
public class EventStatistics {
    public int code;
    public String message;
    public int errorFinalId;
    public String errorFinalName;
}
