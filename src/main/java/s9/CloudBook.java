package s9;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.Util;

/** A book of the user's cloud shelf. */
public class CloudBook {
    public String bookId;
    public String bookName;
    public String author;
    public int status;
    public int coverTitle;

    /** Where the book's file lies on this device once it is on the shelf. */
    public String getFilePath() {
        return PATH.getBookDir() + Util.getLegalFileName(bookName) + ".txt";
    }
}
