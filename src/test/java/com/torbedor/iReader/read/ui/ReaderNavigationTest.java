/*
 * Opens the sample book from ReaderOpenTest in the text reader and drives bookmarks, the
 * catalogue, search in the book, auto-scroll, screen orientation and leaving through taps, clicks
 * and keys, idling the main looper after each action so delayed work runs. Reader windows are
 * looked up by id in the fragment's window control: 900000000 is the menu, 900000001 the catalogue
 * or, while scrolling, the auto-scroll panel, and 800000000 the search window. Text is found by a
 * depth-first search for the first shown TextView whose text starts with a prefix, and list rows
 * are clicked through the list itself.
 */
package com.torbedor.iReader.read.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.window.AbsWindow;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bookmarks, the catalogue, search in the book, auto-scroll and leaving the reader, as a reader uses them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderNavigationTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File book;

    @Before
    public void mountStorage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each test gets the book in its own temporary folder.
        book = ReaderOpenTest.book(tmp.getRoot());
        // The menu's guard against double clicks keeps the time of the last click in a static: it starts here.
        Util.inQuickClick(0);
    }

    /** The book opened in the reader; the first opening's guide over the page is tapped away (and the menu it opens). */
    private Activity_BookBrowser_TXT open() {
        Activity_BookBrowser_TXT reader = ReaderOpenTest.open(new Intent(RuntimeEnvironment.getApplication(),
                Activity_BookBrowser_TXT.class).putExtra(Activity_BookBrowser_TXT.KEY_BOOK_PATH, book.getPath()));
        // When the guide shows on first opening, clicking it also opens the menu, so a middle tap
        // closes that menu again; the assert below checks that no menu is left open.
        PopupWindow guide = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (guide != null && guide.isShowing()) {
            click(guide.getContentView());
            tapMiddle(reader);
        }
        assertNull(window(reader, 900000000));
        return reader;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A tap in the middle of the page: the menu, or the auto-scroll panel while scrolling. */
    private static void tapMiddle(Activity_BookBrowser_TXT reader) {
        View decor = reader.getWindow().getDecorView();
        float x = decor.getWidth() / 2f, y = decor.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The touch goes to the activity, so it reaches whatever window covers the page. Up
        // follows down by 50 ms, so it counts as a tap.
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(600);
    }

    private static void key(Activity_BookBrowser_TXT reader, int code) {
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle(50);
    }

    /** The view showing the text (or a text starting with it), in the screen or in a view of it. */
    private static View text(View root, String text) {
        // `isShown` skips hidden views, so text left over in closed windows does not match.
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(text) && root.isShown()) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = text(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View text(Activity_BookBrowser_TXT reader, String text) {
        return text(reader.getWindow().getDecorView(), text);
    }

    private static <T extends View> T find(View root, Class<T> type) {
        return ReaderOpenTest.find(root, type);
    }

    private static void click(View view) {
        assertNotNull(view);
        view.performClick();
        idle(600);
    }

    /** A row of a list on the screen: the list's own tap on it. */
    private static void clickRow(Activity_BookBrowser_TXT reader, String rowText) {
        View row = text(reader, rowText);
        assertNotNull(rowText, row);
        // The text must sit inside a ListView. Walking up to the list's direct child gives the row
        // view that `getPositionForView` and `performItemClick` need, and `performItemClick` runs
        // the list's item listener just as a tap would.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle(600);
    }

    /** The menu comes up (unless it is up). */
    private static void openMenu(Activity_BookBrowser_TXT reader) {
        if (window(reader, 900000000) == null) {
            tapMiddle(reader);
        }
    }

    /** A choice of the menu's "more" list. */
    private static void more(Activity_BookBrowser_TXT reader, String choice) {
        openMenu(reader);
        // `read_more` opens a popup, and the choice is clicked in the latest popup's content.
        click(reader.findViewById(R.id.read_more));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(text(popup.getContentView(), choice));
    }

    /** An entry of the menu's bottom row. */
    private static void menuItem(Activity_BookBrowser_TXT reader, String name) {
        openMenu(reader);
        // The label's parent is clicked, as the clickable part of the entry.
        click((View) text(reader, name).getParent());
    }

    private static AbsWindow window(Activity_BookBrowser_TXT reader, int id) {
        return reader.mFragment.mControl.getWindow(id);
    }

    @Test
    public void bookmarksAreAddedFromTheMenuKeptAndListedInTheCatalogue() {
        Activity_BookBrowser_TXT reader = open();
        // Turning one page first means the bookmark is on a page other than the opening one; the
        // extra page turn before finish makes the reopened book start on a later page.
        key(reader, KeyEvent.KEYCODE_DPAD_RIGHT);
        String marked = ReaderOpenTest.pageText(reader);
        more(reader, "添加书签");
        assertEquals("已添加书签", ShadowToast.getTextOfLatestToast());
        tapMiddle(reader);
        key(reader, KeyEvent.KEYCODE_DPAD_RIGHT);
        reader.finish();
        idle(500);

        reader = open();
        assertFalse(marked.equals(ReaderOpenTest.pageText(reader)));
        menuItem(reader, "目录");
        click(text(reader, "书签"));
        // Bookmark rows show the page text with runs of whitespace collapsed into single spaces,
        // so the first 20 characters of that form identify the row.
        clickRow(reader, marked.replaceAll("\\s+", " ").substring(0, 20));
        assertNull(window(reader, 900000001));
        assertEquals(marked, ReaderOpenTest.pageText(reader));

        // Deleting the bookmark from the marked page leaves the bookmarks tab showing "暂无书签".
        more(reader, "删除书签");
        assertEquals("已删除书签", ShadowToast.getTextOfLatestToast());
        menuItem(reader, "目录");
        click(text(reader, "书签"));
        assertNotNull(text(reader, "暂无书签"));
    }

    @Test
    public void catalogueJumpsToAChapterOrANoteAndCloses() {
        Activity_BookBrowser_TXT reader = open();
        BookHighLight note = new BookHighLight();
        // A highlight with a summary and a remark is stored for this book in the database, so the
        // catalogue's notes tab has a row for it.
        note.positionS = core.createPosition(2, 300, false);
        note.positionE = core.createPosition(2, 310, true);
        note.summary = "少年背着书箱";
        note.remark = "入城那天";
        DBAdapter.getInstance().insertHighLight(DBAdapter.getInstance().queryBook(book.getPath()).mID, note);

        menuItem(reader, "目录");
        assertNotNull(text(reader, "笔记"));
        clickRow(reader, "第二章 下山");
        assertNull(window(reader, 900000001));
        assertTrue(ReaderOpenTest.pageText(reader).startsWith("第二章 下山"));

        menuItem(reader, "目录");
        click(text(reader, "笔记"));
        clickRow(reader, "少年背着书箱");
        assertNull(window(reader, 900000001));
        // Tapping the note's row closes the catalogue and moves to the page that contains the
        // note's start.
        assertTrue(reader.mFragment.layoutCore.isPositionInCurPage(note.positionS));

        // reopened on the notes tab, the bottom button exports the notes
        menuItem(reader, "目录");
        // The catalogue opens again on the notes tab, and that tab shows the export button.
        assertEquals(View.VISIBLE, window(reader, 900000001).findViewById(R.id.exportNotes).getVisibility());
    }

    @Test
    public void searchListsTheHitsAndATapGoesToOne() {
        Activity_BookBrowser_TXT reader = open();
        key(reader, KeyEvent.KEYCODE_SEARCH);
        EditText input = find(window(reader, 800000000), EditText.class);
        // This query has exactly one hit. The hit row's second child holds the matching text, and
        // tapping the row, found by its chapter name, closes search and shows the page with the
        // hit.
        input.setText("第三章第7段");
        click(text(reader, "搜索"));
        ListView hits = find(window(reader, 800000000), ListView.class);
        assertEquals(1, hits.getCount());
        assertTrue(((TextView) ((ViewGroup) hits.getChildAt(0)).getChildAt(1)).getText().toString().contains("这是第三章第7段"));
        clickRow(reader, "第三章 入城");
        assertNull(window(reader, 800000000));
        assertTrue(ReaderOpenTest.pageText(reader).contains("这是第三章第7段"));
    }

    @Test
    public void autoScrollStartsFromTheMenuChangesSpeedAndStops() {
        Activity_BookBrowser_TXT reader = open();
        menuItem(reader, "设置");
        // The Switch inside the `read_auto_scroll` row starts scrolling; 20 s later the page has
        // changed.
        click(find(reader.findViewById(R.id.read_auto_scroll), android.widget.Switch.class));
        assertTrue(reader.mFragment.layoutCore.mIsAutoScrolling);
        String first = ReaderOpenTest.pageText(reader);
        idle(20000);
        assertFalse(first.equals(ReaderOpenTest.pageText(reader)));
        int speed = ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed;
        tapMiddle(reader);
        // While scrolling, a middle tap opens the panel, and its "+" lowers the stored speed value
        // by 1.
        click(text(window(reader, 900000001), "+"));
        assertEquals(speed - 1, ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed);
        click(text(reader, "退出自动阅读"));
        assertFalse(reader.mFragment.layoutCore.mIsAutoScrolling);
    }

    @Test
    public void volumeKeysChangeTheAutoScrollSpeedWhileItRuns() {
        Activity_BookBrowser_TXT reader = open();
        menuItem(reader, "设置");
        click(find(reader.findViewById(R.id.read_auto_scroll), android.widget.Switch.class));
        String page = ReaderOpenTest.pageText(reader);
        int speed = ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed;
        // While scrolling, volume up lowers the value by 1 and each volume down raises it by 1, so
        // up, down, down ends at speed + 1; the keys do not turn the page.
        key(reader, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(speed - 1, ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed);
        key(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
        key(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(speed + 1, ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed);
        assertEquals(page, ReaderOpenTest.pageText(reader));
        assertTrue(reader.mFragment.layoutCore.mIsAutoScrolling);
    }

    /** The question asked when leaving, answered with the button. */
    private static void answer(String question, int button) {
        // The latest AlertDialog's message must equal the question exactly before the given button
        // is pressed.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(question, shadowOf(ask).getMessage().toString());
        ask.getButton(button).performClick();
        idle(300);
    }

    @Test
    public void leavingABookOffTheShelfAsksToAddItThenLeaves() {
        Activity_BookBrowser_TXT reader = open();
        openMenu(reader);
        click(reader.findViewById(R.id.read_back));
        // Both ways out ask the same question: "No" finishes without adding the book, so
        // `queryBookUrl` is null, and "Yes" finishes after adding it.
        answer("是否将本书加入书架？", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(reader.isFinishing());
        assertNull(DBAdapter.getInstance().queryBookUrl(book.getPath()));

        reader = open();
        reader.onBackPressed();
        answer("是否将本书加入书架？", DialogInterface.BUTTON_POSITIVE);
        assertTrue(reader.isFinishing());
        assertNotNull(DBAdapter.getInstance().queryBookUrl(book.getPath()));
    }

    @Test
    public void theMenuTurnsTheScreen() {
        Activity_BookBrowser_TXT reader = open();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, reader.getRequestedOrientation());
        // Each use of the item switches between portrait and landscape.
        menuItem(reader, "横竖屏");
        idle(600);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());
        menuItem(reader, "横竖屏");
        idle(600);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, reader.getRequestedOrientation());
    }

    @Test
    public void catalogueGoesToTheLastChapterAndBackToTheFirstMarkingTheOneRead() {
        Activity_BookBrowser_TXT reader = open();
        menuItem(reader, "目录");
        clickRow(reader, "第三章 入城");
        // At most 30 page turns are made, stopping on the chapter's last page; the current chapter
        // index is then 2, the chapter chosen in the catalogue.
        for (int i = 0; i < 30 && !reader.mFragment.layoutCore.isChapTailPageCur(); i++) {
            key(reader, KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        assertEquals(2, reader.mFragment.layoutCore.getChapIndexCur());
        assertTrue(reader.mFragment.layoutCore.isChapTailPageCur());
        menuItem(reader, "目录");
        int accent = reader.getResources().getColor(R.color.read_window_accent);
        // The catalogue shows the chapter being read in the accent color and the other chapters in
        // another color.
        assertEquals(accent, ((TextView) text(reader, "第三章 入城")).getCurrentTextColor());
        assertFalse(accent == ((TextView) text(reader, "第一章 山中")).getCurrentTextColor());
        clickRow(reader, "第一章 山中");
        assertTrue(ReaderOpenTest.pageText(reader).startsWith("第一章 山中"));
    }

    @Test
    public void aSearchWithoutHitSaysSoAndTheNextSearchDropsThatLine() {
        Activity_BookBrowser_TXT reader = open();
        key(reader, KeyEvent.KEYCODE_SEARCH);
        EditText input = find(window(reader, 800000000), EditText.class);
        input.setText("大海");
        click(text(reader, "搜索"));
        // A search with no hits shows the no-result line and an empty list; the next search with
        // hits removes that line and lists 36 hits.
        assertNotNull(text(reader, "没有找到相关内容"));
        assertEquals(0, find(window(reader, 800000000), ListView.class).getCount());
        input.setText("书箱");
        click(text(reader, "搜索"));
        assertNull(text(reader, "没有找到相关内容"));
        assertEquals(36, find(window(reader, 800000000), ListView.class).getCount());
    }

    @Test
    public void autoScrollSpeedStaysBetweenItsBounds() {
        Activity_BookBrowser_TXT reader = open();
        // Once the value is set to 1, "+" leaves it at 1 and "−" raises it to 2, so 1 is the lower
        // bound.
        ConfigMgr.getInstance().getReadConfig().changeAutoScrollSpeed(1);
        menuItem(reader, "设置");
        click(find(reader.findViewById(R.id.read_auto_scroll), android.widget.Switch.class));
        tapMiddle(reader);
        click(text(window(reader, 900000001), "+"));
        assertEquals(1, ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed);
        click(text(window(reader, 900000001), "−"));
        assertEquals(2, ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed);

        // At a value of 100, "−" leaves it at 100, so 100 is the upper bound.
        ConfigMgr.getInstance().getReadConfig().changeAutoScrollSpeed(100);
        tapMiddle(reader);
        tapMiddle(reader);
        click(text(window(reader, 900000001), "−"));
        assertEquals(100, ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed);
    }
}
