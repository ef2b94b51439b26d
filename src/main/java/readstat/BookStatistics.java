package readstat;

public class BookStatistics {
}
