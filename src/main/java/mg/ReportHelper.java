package mg;

import java.io.File;

/** Which books' opening troubles are reported: only books whose file is there (not a missing or moved file). */
public class ReportHelper {
    public static boolean shouldReport(String bookPath) {
        return bookPath != null && bookPath.length() > 0 && new File(bookPath).exists();
    }

    public static boolean isTxtBook(String bookPath) {
        return bookPath != null && bookPath.toLowerCase().endsWith(".txt");
    }
}
