package stats;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

/** Stand-in for the reader's analytics: its events go to the analytics stand-in (the log). */
public class ReaderStats {
    public static void onEditorShow() {
        BEvent.event("reader_editor_show");
    }
}
