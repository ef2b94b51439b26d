package bookshelf;

/** A shelf entry as the shelf screen shows it (the reader hands it the book it closed). */
public class BookShelfInfo {
    public int bookId;
    public String bookName;
    public String bookPath;
    public int bookType;
    public String coverPath;
    /** The book sits in a folder of the shelf. */
    public boolean isFolder;
    public int resourceType;
}
