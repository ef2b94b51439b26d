package bookpath;

public class BookPathHelper {
}
