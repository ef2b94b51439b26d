package reader;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.tools.LOG;

import java.util.Map;

import cc.PluginNavigator;
import ic.BookBrowserController;
import m9.SerialBookManager;

/**
 * Follows the links in a book's pages: web addresses open in the app's web page, mail and phone links in
 * the system's apps, gift and serial-book links in the book store (a plugin), chapter-end ad links at their
 * target address.
 */
public class LinkHandler {
    private static final String TAG = "LinkHandler";

    private BookBrowserController mBookController;
    /** The ad place at the end of the chapter shown now. */
    private String mTailAdPos;

    public void setBookController(BookBrowserController controller) {
        mBookController = controller;
    }

    public void onTailAdPos(String adPos) {
        mTailAdPos = adPos;
    }

    /** iReaderChapAdv://<address>: the ad's target (the click is counted for the chapter-end ad place). */
    public void openChapterAd(Activity activity, String link) {
        Map<String, String> map = new ArrayMap<String, String>();
        map.put("pos", mTailAdPos);
        map.put("link", link);
        BEvent.event("chap_ad_click", map);
        openWeb(activity, afterScheme(link));
    }

    /** iReaderGiftSend:// and iReaderGiftAudio:// links: the gift page of the book store, for the book and chapter. */
    public void handleGiftLink(Activity activity, String link, int bookId, String bookName, int chapterIndex) {
        Bundle bundle = new Bundle();
        bundle.putString("link", link);
        bundle.putInt("bookId", bookId);
        bundle.putString("bookName", bookName);
        bundle.putInt("chapterIndex", chapterIndex);
        PluginNavigator.startPluginFragment(true, activity,
                PluginNavigator.getFragmentPath("pluginwebdiff_bookstore2") + "/SendGiftFragment", bundle, -1, true);
    }

    /**
     * iReaderSerialBook://<book id> opens the next book of the series in the book store, iReaderSerialBookMore://
     * the series' list, iReaderSerialBookShelf:// the series' shelf page. Returns whether a page was opened
     * (handled: whether the last link was).
     */
    public boolean handleSerialBookLink(Activity activity, SerialBookManager manager, String link, int bookId,
                                        boolean handled) {
        String target = afterScheme(link);
        if (link.startsWith("iReaderSerialBook://")) {
            int nextId = parseInt(target, 0);
            if (nextId <= 0) {
                return handled;
            }
            PluginNavigator.openBook(true, activity, nextId, null, -1, true);
            return true;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("bookId", bookId);
        bundle.putString("link", link);
        PluginNavigator.startPage(activity, PluginNavigator.getFragmentPath("pluginwebdiff_bookstore2")
                + (link.startsWith("iReaderSerialBookShelf://") ? "/SerialShelfFragment" : "/SerialListFragment"), bundle, -1, true);
        return true;
    }

    /** Any other link of the page. */
    public void handleLink(Activity activity, BookBrowserController controller, String link) {
        if (TextUtils.isEmpty(link)) {
            return;
        }
        String lower = link.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            openWeb(activity, link);
        } else if (lower.startsWith("mailto:") || lower.startsWith("tel:")) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            } catch (ActivityNotFoundException e) {
                LOG.E(TAG, "no app for " + link);
            }
        } else {
            LOG.I(TAG, "not followed: " + link);
        }
    }

    private static void openWeb(Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(activity, ActivityOnline.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    private static String afterScheme(String link) {
        int i = link.indexOf("://");
        return i < 0 ? link : link.substring(i + 3);
    }

    private static int parseInt(String text, int defValue) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }
}
