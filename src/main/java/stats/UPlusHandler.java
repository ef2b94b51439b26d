package stats;

public class UPlusHandler {
}
