package divide;

/** Laying an online book's chapters out into pages ahead of reading. */
public class DividePageLoader {
    /** Told when a chapter (engine index) has been laid out into its pages. */
    public interface Listener {
        void onPagesDivided(int chapterIndex);
    }
}
