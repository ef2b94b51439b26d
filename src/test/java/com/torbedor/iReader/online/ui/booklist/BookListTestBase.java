package com.torbedor.iReader.online.ui.booklist;

import android.content.Context;
import android.os.Looper;
import android.widget.AbsListView;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.stub.BookListServer;
import com.torbedor.net.HttpChannel;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Runs the local book-list server on a free port, with the URL setting pointed at it. */
public abstract class BookListTestBase {
    public BookListServer server;

    @Before
    public void startServer() throws Exception {
        // As on a phone: no list row is selected, so a list keeps its place when its data changes.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        server = BookListServer.start(0);
        usePort(server.getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void usePort(int port) {
        RuntimeEnvironment.getApplication().getSharedPreferences(URL.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putInt(URL.KEY_SERVER_PORT, port).commit();
    }

    /** Lets the main looper and the requests run until the condition holds (at most 10 s). */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(10);
        }
    }

    /** Posts a form of the local user straight to the server (to set up its data) and returns the answer. */
    static String post(String path, String form) throws Exception {
        return new String(HttpChannel.fetch(URL.getServerBase() + path, ("user_name=reader01&" + form).getBytes("UTF-8")), "UTF-8");
    }

    /** Scrolls the list to its end and lets it come to rest there, as a finger would. */
    protected static void scrollToEnd(AbsListView list) throws Exception {
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }
}
