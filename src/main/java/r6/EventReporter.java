package r6;

public class EventReporter {
}
