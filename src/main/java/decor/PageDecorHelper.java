package decor;

public class PageDecorHelper {
}
