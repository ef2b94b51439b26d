package tracker;

public class ReadEventTracker {
}
