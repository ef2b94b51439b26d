package ic;

public class BookBrowserController {
}
