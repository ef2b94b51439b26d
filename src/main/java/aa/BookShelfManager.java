package aa;

public class BookShelfManager {
}
