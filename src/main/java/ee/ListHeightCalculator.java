package ee;

public class ListHeightCalculator {
}
