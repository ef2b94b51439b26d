package s9;

/** A book of the user's cloud shelf. */
public class CloudBook {
    public String bookId;
    public String bookName;
    public String author;
    public int status;
}
