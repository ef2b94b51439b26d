package fd;

public class BookTypeHelper {
}
