package util;

import java.util.Locale;

public class StringUtil {
    /** True for null or "". */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** True for null, "" or the text "null". */
    public static boolean isEmptyNull(String text) {
        return isEmpty(text) || "null".equalsIgnoreCase(text);
    }

    /** True when the text has nothing but white space (or is empty). */
    public static boolean isBlankText(String text) {
        return text == null || text.trim().length() == 0 || text.replace('\u3000', ' ').trim().length() == 0;
    }

    /** True when the text holds a Chinese character. */
    public static boolean isChinese(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            Character.UnicodeScript script = Character.UnicodeScript.of(text.codePointAt(i));
            if (script == Character.UnicodeScript.HAN) {
                return true;
            }
        }
        return false;
    }

    /** True for punctuation and symbols (Latin or Chinese). */
    public static boolean isSymbol(char c) {
        int type = Character.getType(c);
        return !Character.isLetterOrDigit(c) && !Character.isWhitespace(c)
                && type != Character.CONTROL && type != Character.UNASSIGNED;
    }

    /** part out of whole as a percent with one decimal ("25.0"); "0.0" when whole is not above 0. */
    public static String formatPercent(int part, int whole) {
        return String.format(Locale.US, "%.1f", whole <= 0 ? 0f : part * 100f / whole);
    }
}
