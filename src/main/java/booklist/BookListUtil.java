package booklist;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BookListUtil {
    /** A time of the server as shown: seconds since 1970 as a date, a written time as it is. */
    public static String formatTime(String time) {
        if (time == null) {
            return "";
        }
        if (time.matches("\\d+")) {
            return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(time) * 1000));
        }
        return time;
    }

    public static boolean isSameUser(String user, String other) {
        return user != null && user.equals(other);
    }
}
