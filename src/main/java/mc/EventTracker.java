package mc;

public class EventTracker {
}
