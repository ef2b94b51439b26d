package mc;

public class EventStatistics {
}
