/*
 * Turns an action object from the server into work. Only "QRDownload" with a "Data" object does
 * anything: QrParser reads the book from Data, and DownloadManager gets it with a path in the book
 * folder and the download address with the app's URL parameters added. Any other action is
 * dropped. The single instance is made lazily under the class lock.
 */
package aa;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;

import w9.DownloadManager;
import xd.QrBook;
import xd.QrParser;

/** Carries out an action the server hands over: {"Action": name, "Data": {...}}. */
public class ActionDispatcher {
    private static ActionDispatcher sInstance;

    public static synchronized ActionDispatcher getInstance() {
        if (sInstance == null) {
            sInstance = new ActionDispatcher();
        }
        return sInstance;
    }

    /** QRDownload: Data is one book, added to the shelf. */
    public void dispatch(JSONObject action) {
        JSONObject data = action.optJSONObject("Data");
        // The name is compared ignoring case, so "qrdownload" also matches. An action with no
        // "Data" object is skipped even when its name matches.
        if ("QRDownload".equalsIgnoreCase(action.optString("Action")) && data != null) {
            QrBook book = QrParser.parseBook(data);
            // The book's file name goes through Util.getLegalFileName before it is joined to the
            // book folder.
            String filePath = PATH.getBookDir() + Util.getLegalFileName(book.fileName);
            DownloadManager.getInstance().addDownload(book.bookType, filePath, 0, "", URL.appendURLParam(book.downloadUrl), null);
        }
    }
}
