package cloud;

/** Books kept in the user's cloud: what is told when their chapters change. */
public class CloudBookHelper {
    /** Told when downloaded or updated chapters change a book's catalogue (the open catalogue refreshes). */
    public interface ChapterStyle {
        void onCatalogChanged();
    }
}
