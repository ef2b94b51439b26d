/*
 * Robolectric tests drive the TXT reader activity against a BookListServer started on a free port
 * for each test, whose port is stored in the app's preferences before any screen opens. Server
 * books are shelved by reading the server's QR record, downloading the file through
 * DownloadManager and opening it, while local books come from a temporary folder. The tap helper
 * synthesizes touches at fractions of the screen, and the until helper polls a condition while
 * advancing the main looper, which paces every test. Tests then follow the reader into chapter
 * loading, failures, paid chapters, menu entries, knowledge lookups, the exit window and the rest
 * reminder.
 */
package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Switch;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.knowledge.ui.ActivityKnowledge;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.setting.ui.ActivityMySetting;
import com.torbedor.iReader.setting.ui.ActivityReaderSetting;
import com.torbedor.iReader.stub.BookListServer;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.window.WindowBackConfirm;
import com.torbedor.net.HttpChannel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import w9.DownloadManager;
import com.torbedor.iReader.online.ui.ActivityOnline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The reader's online side against the local server stand-in: online books, orders, server pages, reminders. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderOnlineTest {
    /**
     * Holds the local book that openLocal writes; each test gets a fresh folder that the rule
     * deletes afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Replaced in the failure test by a server restarted on the same port, so stopServer stops
     * whichever instance is current.
     */
    private BookListServer server;

    @Before
    public void startServer() throws Exception {
        // Marks external storage as mounted before the reader or the downloader checks its state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 is passed and the port actually bound is read back with getPort, so parallel or
        // repeated runs do not collide.
        server = BookListServer.start(0);
        // commit writes synchronously, so the port is in the preferences before any activity or
        // request reads it.
        prefs().edit().putInt(URL.KEY_SERVER_PORT, server.getPort()).commit();
        // The menu's guard against double clicks keeps the time of the last click in a static: it starts here.
        Util.inQuickClick(0);
    }

    @After
    public void stopServer() {
        // After the failure test this stops the restarted server, because the field was
        // reassigned.
        server.stop();
    }

    /**
     * The same preferences file that setup writes the server port into.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(URL.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Opens a book that ReaderOpenTest.book writes into the temporary folder, with no download
     * from the server.
     */
    private Activity_BookBrowser_TXT openLocal() throws Exception {
        return ReaderOpenTest.open(new Intent(RuntimeEnvironment.getApplication(), Activity_BookBrowser_TXT.class)
                .putExtra(Activity_BookBrowser_TXT.KEY_BOOK_PATH, ReaderOpenTest.book(tmp.getRoot()).getPath()));
    }

    /** A tap at the part (0..1) of the screen's width and height. */
    static void tap(Activity activity, float x, float y) {
        // Fractions become pixels of the decor view: with a decor 320 wide, x = 0.9 gives px =
        // 288.
        View decor = activity.getWindow().getDecorView();
        float px = decor.getWidth() * x;
        float py = decor.getHeight() * y;
        // Both events share one down time, and the up comes 50 ms later, which makes a short tap
        // rather than a long press.
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, px, py, 0));
        // more than the app's quick-click interval
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Lets the main looper and the requests run until the condition holds (at most 10 s). */
    static void until(Callable<Boolean> condition) throws Exception {
        // The deadline uses the wall clock because downloads and requests progress in real time,
        // not in looper time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            // The sleep gives work off the main thread real time to progress. The idle then runs
            // 20 ms of posted main-looper work, so results delivered to the UI show up before the
            // next check.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Puts the server's book of the QR code on the shelf as the scanner does, and opens it in the reader. */
    private Activity_BookBrowser_TXT openShelved(String qr) throws Exception {
        // The QR answer's Data.Books array is read only at index 0. Its FileName, BookType and
        // DownloadUrl fields feed the download below.
        JSONObject book = new JSONObject(new String(HttpChannel.fetch("/qr?id=" + qr, null), "UTF-8"))
                .getJSONObject("Data").getJSONArray("Books").getJSONObject(0);
        final File file = new File(PATH.getBookDir() + book.getString("FileName"));
        // URL.appendURLParam adds the app's parameters to the download address; the file's
        // existence is then the only sign of completion that is waited for.
        DownloadManager.getInstance().addDownload(book.getInt("BookType"), file.getPath(), 0, "",
                URL.appendURLParam(book.getString("DownloadUrl")), null);
        until(() -> file.exists());
        return ReaderOpenTest.open(new Intent(RuntimeEnvironment.getApplication(), Activity_BookBrowser_TXT.class)
                .putExtra(Activity_BookBrowser_TXT.KEY_BOOK_PATH, file.getPath()));
    }

    /** The alert on the screen (not a progress dialog), null when none. */
    static AlertDialog alert() {
        // ProgressDialog extends AlertDialog, so it is excluded explicitly. A dismissed latest
        // dialog also yields null.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()
                ? (AlertDialog) dialog : null;
    }

    /**
     * Page text comes from the reader's current page through ReaderOpenTest.pageText, and every
     * assertion on content uses it.
     */
    private static String page(Activity reader) {
        return ReaderOpenTest.pageText(reader);
    }

    @Test
    public void onlineBookFetchesItsChaptersFromTheServer() throws Exception {
        // Book q04 is the server book with id 11 whose chapters are fetched one at a time from the
        // server.
        final Activity_BookBrowser_TXT reader = openShelved("q04");
        until(() -> page(reader).startsWith("第1章 阅微草堂笔记之1\n《阅微草堂笔记》第1章第1段。"));
        Dialog loading;
        // The dialog checks run inside a block synchronized on the server object. There the
        // loading dialog is expected to still be showing with the loading message.
        synchronized (server) {
            // At most 20 right-side taps; the loop stops as soon as the second chapter's heading
            // is on the page.
            for (int i = 0; i < 20 && !page(reader).startsWith("第2章"); i++) {
                tap(reader, 0.9f, 0.5f);
            }
            loading = ShadowDialog.getLatestDialog();
            assertEquals(true, loading.isShowing());
            assertEquals("章节加载中…", shadowOf((ProgressDialog) loading).getMessage().toString());
        }
        // Outside the synchronized block the chapter content arrives, and the same dialog instance
        // must then have been dismissed.
        until(() -> page(reader).startsWith("第2章 阅微草堂笔记之2\n《阅微草堂笔记》第2章第1段。"));
        assertEquals(false, loading.isShowing());
    }

    /** Turns pages (taps on the right) until the page starts with the text. */
    private static void turnTo(Activity reader, String start) throws Exception {
        // At most 40 taps before the assertion fails with the page text still short of the target.
        for (int i = 0; i < 40 && !page(reader).startsWith(start); i++) {
            tap(reader, 0.9f, 0.5f);
        }
        assertEquals(true, page(reader).startsWith(start));
    }

    @Test
    public void chapterThatFailsOrIsCancelledStaysItsPlaceholderUntilTappedAgain() throws Exception {
        final Activity_BookBrowser_TXT reader = openShelved("q04");
        until(() -> page(reader).startsWith("第1章 阅微草堂笔记之1\n《"));
        // The port is kept so the restarted server can reuse it, since the preferences still carry
        // that port.
        int port = server.getPort();
        server.stop();
        turnTo(reader, "第2章");
        // With the server down, the fetch fails, the failure toast appears, the loading dialog
        // closes and the page holds only the chapter heading.
        until(() -> "章节获取失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
        assertEquals("第2章 阅微草堂笔记之2", page(reader));

        // Same port as before, so the app reaches the new server without any change to the
        // preferences.
        server = BookListServer.start(port);
        // A tap in the middle of a placeholder page is what starts the chapter's fetch again.
        tap(reader, 0.5f, 0.5f);
        until(() -> page(reader).startsWith("第2章 阅微草堂笔记之2\n《阅微草堂笔记》第2章第1段。"));

        synchronized (server) {
            turnTo(reader, "第3章");
            Dialog loading = ShadowDialog.getLatestDialog();
            assertEquals(true, loading.isShowing());
            // Cancelling the dialog while the request is held leaves the third chapter without
            // content, as the later assertion on the bare heading shows.
            loading.cancel();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One second of looper time passes after the lock is released, so a late answer would have
        // had time to fill the page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("第3章 阅微草堂笔记之3", page(reader));
        tap(reader, 0.5f, 0.5f);
        until(() -> page(reader).startsWith("第3章 阅微草堂笔记之3\n《阅微草堂笔记》第3章第1段。"));
    }

    @Test
    public void bookWhoseKeyIsRefusedShowsTheReadersDrmError() throws Exception {
        // Book q05's key is refused by the server, so the reader shows the licence alert and keeps
        // only the first chapter's heading.
        final Activity_BookBrowser_TXT reader = openShelved("q05");
        until(() -> alert() != null);
        AlertDialog drm = alert();
        assertEquals("本书授权不属于当前用户", shadowOf(drm).getMessage().toString());
        assertEquals("第1章 隋唐演义之1", page(reader));
    }

    @Test
    public void paidChapterLeadsToThePackOrderAndStaysClosed() throws Exception {
        final Activity_BookBrowser_TXT reader = openShelved("q04");
        until(() -> page(reader).startsWith("第1章 阅微草堂笔记之1\n《"));
        // Turns to chapters 2, 3 and 4 in turn. Each wait ends when the loading dialog closes, or
        // as soon as chapter 4 is already on the page.
        for (String chapter : new String[]{"第2章", "第3章", "第4章"}) {
            turnTo(reader, chapter);
            until(() -> !ShadowDialog.getLatestDialog().isShowing() || page(reader).startsWith("第4章"));
        }
        // Besides the purchase alert, the wait covers the ad loader's recommendBean being loaded
        // before the alert is answered.
        until(() -> alert() != null && reader.mFragment.adLoader != null && reader.mFragment.adLoader.recommendBean != null);
        AlertDialog drm = alert();
        assertEquals("本章需要购买后阅读", shadowOf(drm).getMessage().toString());
        // The positive button starts ActivityFee for a result, with a feeUrl for book 11 and
        // chapter 4.
        drm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent fee = shadowOf(reader).getNextStartedActivityForResult().intent;
        assertEquals(ActivityFee.class.getName(), fee.getComponent().getClassName());
        assertEquals(true, fee.getStringExtra("feeUrl").startsWith("/book/pack_order?from=read&bid=11&cid=4&"));
        // the pay stand-in's order page sells nothing: the screen is left without buying
        ActivityController<ActivityFee> order =
                Robolectric.buildActivity(ActivityFee.class, fee).setup();
        // The order screen's WebView must have loaded that feeUrl appended to the server base.
        WebView web = ReaderOpenTest.find(order.get().getWindow().getDecorView(), WebView.class);
        assertEquals(true, shadowOf(web).getLastLoadedUrl().startsWith(URL.getServerBase() + "/book/pack_order?from=read&bid=11&cid=4&"));
        // Backing out gives whatever result code the order screen set, and receiveResult hands it
        // to the reader as its activity result.
        order.get().onBackPressed();
        shadowOf(reader).receiveResult(fee, shadowOf(order.get()).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // not bought: the reader leaves the book (through its exit window) on the chapter's placeholder, as the code
        // does for a book that is not a serialized EPUB
        assertEquals("第4章 阅微草堂笔记之4", page(reader));
        // The exit window is looked up inside the reader's own decor view.
        assertNotNull(ReaderOpenTest.find(reader.getWindow().getDecorView(), WindowBackConfirm.class));
    }

    @Test
    public void chapterOrderAsksForTheFirstChapterNotYetHere() throws Exception {
        final Activity_BookBrowser_TXT reader = openShelved("q04");
        until(() -> page(reader).startsWith("第1章 阅微草堂笔记之1\n《"));
        // the next chapter is fetched ahead: the third is the first not here
        until(() -> new File(PATH.getChapPathName(11, 1)).exists());
        // as the fee page's batch order does
        reader.mFragment.orderChapter(0);
        // With the earlier chapters already on disk, the order's cid=3 is the first chapter that
        // has no file.
        Intent fee = shadowOf(reader).getNextStartedActivityForResult().intent;
        assertEquals(true, fee.getStringExtra("feeUrl").startsWith("/book/pack_order?from=read&bid=11&cid=3&"));
    }

    /** Opens the reading menu (a tap in the middle) and its "more" list, and taps the item with the text. */
    private static void moreMenuItem(Activity reader, String item) {
        // Up to three taps in the middle, stopping when the more button exists and is shown.
        View more = null;
        for (int i = 0; i < 3 && (more == null || !more.isShown()); i++) {
            tap(reader, 0.5f, 0.5f);
            more = reader.getWindow().getDecorView().findViewById(R.id.read_more);
        }
        // past the menu's guard against double taps, as a reader's next tap is
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        more.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the list is one of the windows over the reader (a guide the menu posts may be another)
        ArrayList<View> found = new ArrayList<>();
        // The more list opens in its own window rather than in the reader's decor, so every view
        // held by Robolectric's window manager is searched.
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            // FIND_VIEWS_WITH_TEXT matches views whose text contains the given string, ignoring
            // case, and appends them to found.
            window.findViewsWithText(found, item, View.FIND_VIEWS_WITH_TEXT);
        }
        // The first match is clicked; 300 ms then lets the handlers the click posts run.
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void updateNoticeIsSwitchedOnTheServerAfterThePushPermission() throws Exception {
        final Activity_BookBrowser_TXT reader = openShelved("q04");
        until(() -> page(reader).startsWith("第1章 阅微草堂笔记之1\n《"));
        // The item starts as the switch-on entry, and the reader first asks for the notification
        // permission in an alert.
        moreMenuItem(reader, "开启更新提醒");
        AlertDialog ask = alert();
        assertEquals("开启通知权限，才能收到更新提醒", shadowOf(ask).getMessage().toString());
        // The positive button opens ActivityMySetting for a result.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(reader).getNextStartedActivityForResult().intent;
        ActivityController<ActivityMySetting> mySetting =
                Robolectric.buildActivity(ActivityMySetting.class, settings).setup();
        // The first Switch found in the settings screen is the push switch, and it must already be
        // checked.
        Switch push = ReaderOpenTest.find(mySetting.get().getWindow().getDecorView(), Switch.class);
        assertEquals(true, push.isChecked());
        mySetting.get().onBackPressed();
        // Returning the settings result is what makes the reader finish switching the notice on
        // the server and show its toast.
        shadowOf(reader).receiveResult(settings, shadowOf(mySetting.get()).getResultCode(), null);
        until(() -> "已开启更新提醒".equals(ShadowToast.getTextOfLatestToast()));
        // The server's stored notify state for bookId 11 is read back directly and must be true.
        assertEquals("{\"code\":0,\"msg\":\"OK\",\"body\":{\"state\":true}}", new String(HttpChannel.fetch(
                URL.appendURLParam(URL.URL_GET_UPDATE_NOTIFY + "&bookId=11"), null), "UTF-8"));

        // The same menu slot now carries the switch-off label, and using it switches the notice
        // off again.
        moreMenuItem(reader, "关闭更新提醒");
        until(() -> "已关闭更新提醒".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void exitWindowOffersTheServersRecommendedBook() throws Exception {
        final Activity_BookBrowser_TXT reader = openShelved("q04");
        until(() -> page(reader).startsWith("第1章 阅微草堂笔记之1\n《"));
        // One second of looper time lets work started when the book opened settle before back is
        // pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Back does not finish the reader here: it shows WindowBackConfirm with the server's
        // recommended book.
        reader.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        WindowBackConfirm window = ReaderOpenTest.find(reader.getWindow().getDecorView(),
                WindowBackConfirm.class);
        ArrayList<View> found = new ArrayList<>();
        window.findViewsWithText(found, "《官场现形记》 李宝嘉", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        assertEquals(false, reader.isFinishing());
        // the recommended book's cover, as the server drew it (60 x 80)
        ImageView cover = ReaderOpenTest.find(window, ImageView.class);
        until(() -> cover.getDrawable() instanceof BitmapDrawable);
        assertEquals(60, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());
        // found still holds the recommended book's view at index 0, so the exit button appended
        // here is at index 1.
        window.findViewsWithText(found, "退出阅读", View.FIND_VIEWS_WITH_TEXT);
        found.get(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(true, reader.isFinishing());
    }

    /** The page the server gives at the address. */
    private static String serverPage(String url) throws Exception {
        // A null body makes fetch a plain request for the address, and the answer is decoded as
        // UTF-8.
        return new String(HttpChannel.fetch(url, null), "UTF-8");
    }

    @Test
    public void rewardPageOfAnOnlineBookOpensInTheWebScreen() throws Exception {
        final Activity_BookBrowser_TXT reader = openShelved("q04");
        until(() -> page(reader).startsWith("第1章 阅微草堂笔记之1\n《"));
        moreMenuItem(reader, "打赏作者");
        // getNextStartedActivity returns an activity started without a request for a result.
        Intent opened = shadowOf(reader).getNextStartedActivity();
        assertEquals(ActivityOnline.class.getName(), opened.getComponent().getClassName());
        String url = opened.getStringExtra("url");
        // The address is the server base, URL_BOOK_REWARD and book id 11 with fixed pk and type
        // parameters.
        assertEquals(URL.getServerBase() + URL.URL_BOOK_REWARD + "11&pk=client_reReward&type=book", url);
        assertEquals(true, serverPage(url).contains("<h1>打赏《阅微草堂笔记》</h1><p>作者：纪昀</p>"));
    }

    @Test
    public void circlePageOfAnOnlineBookOpensFromTheMoreList() throws Exception {
        final Activity_BookBrowser_TXT reader = openShelved("q04");
        until(() -> page(reader).startsWith("第1章 阅微草堂笔记之1\n《"));
        moreMenuItem(reader, "书友圈");
        Intent opened = null;
        // The circle screen is not started at once, so it is polled up to 20 times at 100 ms, 2 s
        // of looper time in all.
        for (int i = 0; i < 20 && opened == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            opened = shadowOf(reader).getNextStartedActivity();
        }
        assertEquals(true, opened.getStringExtra("url").startsWith(URL.getServerBase() + URL.URL_BOOK_BBS + "11&cid="));
    }

    @Test
    public void knowledgeEntryOfASelectionIsOnTheBookAndChapterRead() throws Exception {
        // the reader's first-run guide, which takes the first touch, is not in the way
        SPHelperTemp.getInstance().setBoolean("guideNew12", true);
        final Activity_BookBrowser_TXT reader = openShelved("q04");
        until(() -> page(reader).startsWith("第1章 阅微草堂笔记之1\n《"));
        long t = SystemClock.uptimeMillis();
        // A press at pixel (160, 157) is held for the long-press timeout plus 100 ms, which makes
        // it a long press that selects text before the up event.
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 157, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        reader.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 160, 157, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The selection window is fetched from mControl by that id, and its knowledge button is
        // clicked.
        reader.mFragment.mControl.getWindow(900000003).findViewById(R.id.tex_read_highlight_knowledge).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(reader).getNextStartedActivityForResult().intent;
        ActivityController<ActivityKnowledge> entry = Robolectric.buildActivity(ActivityKnowledge.class, opened).setup();
        WebView web = ReaderOpenTest.find(entry.get().getWindow().getDecorView(), WebView.class);
        // The knowledge screen's WebView address is fetched again to check that the server page
        // names the book and chapter 1.
        assertEquals(true, serverPage(shadowOf(web).getLastLoadedUrl()).contains("<p>出自《阅微草堂笔记》第1章</p>"));
        // The first Button in that screen returns to the chapter, and its label names chapter 1.
        Button back = ReaderOpenTest.find(entry.get().getWindow().getDecorView(), Button.class);
        assertEquals("回到第1章阅读", back.getText().toString());
    }

    @Test
    public void keywordOfTheKnowledgeGraphOpensItsEntry() throws Exception {
        final Activity_BookBrowser_TXT reader = openShelved("q04");
        until(() -> page(reader).startsWith("第1章 阅微草堂笔记之1\n《"));
        moreMenuItem(reader, "打开知识图谱");
        // the first tap closes the menu, the next its first-run guide
        tap(reader, 0.5f, 0.5f);
        tap(reader, 0.5f, 0.5f);
        // the server's keywords of the chapter are marked as soon as they came
        until(() -> "纪昀".equals(reader.mFragment.layoutCore.getGraphKeywordContent(0)));
        // the author's name, the server's keyword, on the first paragraph's second line
        tap(reader, 70f / 320, 182f / 470);
        Intent opened = shadowOf(reader).getNextStartedActivityForResult().intent;
        assertEquals(ActivityKnowledge.class.getName(), opened.getComponent().getClassName());
        // The tapped keyword and the book id 11 travel to ActivityKnowledge as intent extras.
        assertEquals("纪昀", opened.getStringExtra(ActivityKnowledge.KEY_QUERY));
        assertEquals("11", opened.getStringExtra(ActivityKnowledge.KEY_BOOK_ID));
    }

    /** Turns past the last page of the open book: the web screen's page of more books opens; its address. */
    private static String pastTheLastPage(Activity_BookBrowser_TXT reader) throws Exception {
        // The local book's last chapter is turned to first, then each further tap tries to go past
        // its last page.
        turnTo(reader, "第三章");
        Intent opened = null;
        for (int i = 0; i < 20 && opened == null; i++) {
            tap(reader, 0.9f, 0.5f);
            opened = shadowOf(reader).getNextStartedActivity();
        }
        assertEquals(ActivityOnline.class.getName(), opened.getComponent().getClassName());
        return opened.getStringExtra("url");
    }

    @Test
    public void moreBooksPageOpensPastTheLastPage() throws Exception {
        // The bookName parameter is the percent-encoded UTF-8 form of the local book's name, and
        // recType=local marks a book not from the server.
        String url = pastTheLastPage(openLocal());
        assertEquals(true, url.startsWith(URL.getServerBase() + URL.URL_MORE_BOOK_NEW + "&recType=local&bookName=%E5%B1%B1%E5%B1%85"));
        assertEquals(true, serverPage(url).contains("<h1>读完《山居》，再读这些</h1><p>《红楼梦》 曹雪芹</p>"));
    }

    @Test
    public void moreBooksPageOpensWhenTheRecommendationsHaveNoChapterInterval() throws Exception {
        // in lite mode a book of one's own gets the server's recommendations too
        RuntimeEnvironment.getApplication().getSharedPreferences("free_control", Context.MODE_PRIVATE).edit()
                .putInt("mode", FreeControl.MODE_LITE).commit();
        Activity_BookBrowser_TXT reader = openLocal();
        until(() -> reader.mFragment.adLoader != null && reader.mFragment.adLoader.recommendBean != null);
        // With an interval of 0 the more-books address carries no bookId parameter.
        reader.mFragment.adLoader.recommendBean.setChapterInterval(0);
        assertEquals(false, pastTheLastPage(reader).contains("&bookId="));
    }

    @Test
    public void contentReportOfTheMoreListPostsThePageToTheServersReportPage() throws Exception {
        final Activity_BookBrowser_TXT reader = openShelved("q04");
        until(() -> page(reader).startsWith("第1章 阅微草堂笔记之1\n《"));
        moreMenuItem(reader, "内容纠错");
        Intent opened = shadowOf(reader).getNextStartedActivity();
        assertEquals(ActivityOnline.class.getName(), opened.getComponent().getClassName());
        // The post data ends with the current page's text as the content parameter.
        assertEquals(true, opened.getStringExtra("postData").endsWith("content=" + page(reader)));
        // what the web screen posts
        String answer = new String(HttpChannel.fetch(opened.getStringExtra("url"), opened.getStringExtra("postData").getBytes("UTF-8")), "UTF-8");
        assertEquals(true, answer.contains("<p>《阅微草堂笔记》第1章 阅微草堂笔记之1：已收到，谢谢。</p>"));
    }

    @Test
    public void restReminderOpensAfterTheSetReadingTime() throws Exception {
        // the reading settings' rest reminder: every hour
        ActivityReaderSetting settings = Robolectric.buildActivity(ActivityReaderSetting.class).setup().get();
        ViewGroup list = (ViewGroup) settings.findViewById(R.id.setting_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((Switch) list.getChildAt(i)).getText().toString().startsWith("休息提醒")) {
                list.getChildAt(i).performClick();
            }
        }
        try {
            Activity_BookBrowser_TXT reader = openLocal();
            // After 59 minutes nothing has started; 2 more minutes reach 61, past the hour, and
            // the rest reminder starts with the book name.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(59));
            assertEquals(null, shadowOf(reader).getNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
            Intent reminder = shadowOf(reader).getNextStartedActivity();
            assertNotNull(reminder);
            assertEquals(Activity_RestMinder.class.getName(), reminder.getComponent().getClassName());
            assertEquals("山居", reminder.getStringExtra("bname"));
        } finally {
            // Resetting to 0 keeps the hourly reminder set through the settings screen from
            // carrying into later tests that share ConfigMgr.
            ConfigMgr.getInstance().getReadConfig().changeRestMindTime(0);
        }
    }
}
