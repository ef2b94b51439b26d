package idea;

public class BookStateSaver {
}
