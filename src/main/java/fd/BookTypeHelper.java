/*
 * Gives the short name a numeric book type goes by in the reading statistics, using fixed codes
 * for the known formats.
 */
package fd;

/** The name of a book type (BookItem.mType) as the reading statistics give it. */
public class BookTypeHelper {
    public static String getTypeName(int type) {
        switch (type) {
            case 1:
                return "txt";
            case 2:
                return "umd";
            case 3:
                return "chm";
            case 5:
                return "epub";
            case 8:
                return "ebk2";
            case 9:
                return "ebk3";
            case 10:
                return "serial";
            case 12:
                return "pdf";
            case 24:
                return "serial_epub";
            default:
                // Types 14 to 22 inclusive, such as 16, give "office"; any other code not listed,
                // such as 4, 11 or 23, gives "other".
                return type >= 14 && type <= 22 ? "office" : "other";
        }
    }
}
