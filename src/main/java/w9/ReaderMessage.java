package w9;

import android.os.Handler;
import android.os.Message;

import com.torbedor.iReader.app.APP;

/** Sends a message to the screen in front (the reader takes download, order and fee results this way). */
public class ReaderMessage {
    public static void send(int what, Object obj) {
        Handler handler = APP.getCurrHandler();
        if (handler != null) {
            handler.obtainMessage(what, obj).sendToTarget();
        }
    }

    public static void send(Message message) {
        Handler handler = APP.getCurrHandler();
        if (handler != null) {
            message.setTarget(handler);
            message.sendToTarget();
        }
    }
}
