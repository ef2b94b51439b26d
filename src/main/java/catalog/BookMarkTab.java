package catalog;

public class BookMarkTab {
}
