package bookstatus;

public class BookStatus {
}
