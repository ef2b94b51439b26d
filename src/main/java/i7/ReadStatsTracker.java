package i7;

public class ReadStatsTracker {
}
