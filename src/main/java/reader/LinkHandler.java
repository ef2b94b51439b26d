package reader;

public class LinkHandler {
}
