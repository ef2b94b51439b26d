/*
 * Sends each editor action to BEvent.event as a fixed event name, with the entrance where one is
 * given; ideaInBook and emot are ignored.
 */
package stats;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotInfo;

/** Stand-in for the editor's analytics: its events go to the analytics stand-in (the log). */
public class EditorStats {
    public static void onShow(int entrance, boolean ideaInBook) {
        BEvent.event("editor_show", entrance);
    }

    public static void onClickSubmit(int entrance, boolean ideaInBook) {
        BEvent.event("editor_submit", entrance);
    }

    public static void onClickSwitch(int entrance, boolean ideaInBook) {
        BEvent.event("editor_switch", entrance);
    }

    public static void onClickEmot(int entrance, boolean ideaInBook, EmotInfo emot) {
        BEvent.event("editor_emot", entrance);
    }

    public static void onClickInsertImg() {
        BEvent.event("editor_insert_img");
    }

    public static void onClickInsertBook() {
        BEvent.event("editor_insert_book");
    }

    public static void onClickStyle() {
        BEvent.event("editor_style");
    }

    public static void onClickBold() {
        BEvent.event("editor_bold");
    }

    public static void onClickRed() {
        BEvent.event("editor_red");
    }
}
