package bookshelf;

public class BookShelfInfo {
}
