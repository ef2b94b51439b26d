package w9;

public class BookOpenTracker {
}
