package bc;

public class BookDetailCache {
}
