/*
 * Opens the reader on the same generated book and long-presses fixed pixel positions on the first
 * page to select sentences. It then clicks the highlight window's buttons and checks the outcome
 * in the highlight table, the idea database, the drawn page, the clipboard, dialogs and started
 * intents. reader() reopens the same file each time, so highlights written by one activity are
 * read back by the next within a test. Two tests start a local BookListServer and store its port
 * in the URL preferences before opening the reader, so that server links and report requests go to
 * it.
 */
package com.torbedor.iReader.read.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.Platform.Share.UIShareCard;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.torbedor.net.HttpChannel;
import com.torbedor.iReader.stub.BookListServer;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.WindowReadHighlight;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

import database.IdeaDbManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The selection menu of the reader: highlights, notes, the share card, and the rules under them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderSelectionTest {
    /** On the first page: the first sentence of the first paragraph, and the sentence after it. */
    private static final float X = 160;
    /**
     * The coordinates are in pixels of the laid-out first page. X2 lies right of X on the same
     * line Y, so a long press there selects the next sentence.
     */
    private static final float Y = 156;
    private static final float X2 = 250;
    private static final String SENTENCE = "这是第一章第1段。";
    /** On the first page: paragraphs 2 and 3 (the chapter's heading is paragraph 0). */
    private static final float Y2 = 250;
    private static final float Y3 = 370;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The reader's first-run guide (a tap closes it) is not in the way.
        SPHelperTemp.getInstance().setBoolean("guideNew12", true);
        // The menu's guard against double clicks keeps the time of the last click in a static: it starts here.
        Util.inQuickClick(0);
    }

    /**
     * The book is created only when missing, so a second call opens the same file, along with what
     * the database holds for it.
     */
    private Activity_BookBrowser_TXT reader() throws Exception {
        File book = new File(tmp.getRoot(), "山居.txt");
        if (!book.exists()) {
            ReaderOpenTest.book(tmp.getRoot());
        }
        return ReaderOpenTest.open(new Intent(RuntimeEnvironment.getApplication(), Activity_BookBrowser_TXT.class)
                .putExtra(Activity_BookBrowser_TXT.KEY_BOOK_PATH, book.getPath()));
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void longPress(Activity_BookBrowser_TXT reader, float x, float y) {
        long t = SystemClock.uptimeMillis();
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger is held 100 ms past the long-press timeout, so the reader starts a selection
        // before the finger lifts.
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        reader.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle(300);
    }

    private static void tap(Activity_BookBrowser_TXT reader, float x, float y) {
        long t = SystemClock.uptimeMillis();
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(500);
    }

    private static WindowReadHighlight menu(Activity_BookBrowser_TXT reader) {
        // Returns whatever the controller holds in this window slot, cast to the highlight window;
        // tests use a null result to show that the menu has closed.
        return (WindowReadHighlight) reader.mFragment.mControl.getWindow(900000003);
    }

    private static void click(Activity_BookBrowser_TXT reader, int id) {
        View button = menu(reader).findViewById(id);
        // The button must be visible before it is clicked, so a hidden one fails here instead of
        // being pressed off-screen.
        assertTrue(button.isShown());
        button.performClick();
        idle(500);
    }

    private static List<BookHighLight> highlights(Activity_BookBrowser_TXT reader) {
        // Highlights are queried by the open book's item id, so another copy of the same text has
        // its own list.
        return DBAdapter.getInstance().queryHighLightsList(reader.mFragment.bookController.getBookItem().mID);
    }

    /** Whether the page shows green on the selected sentence's line (the highlight's band). */
    private static boolean greenOnLine(Activity_BookBrowser_TXT reader) {
        Bitmap page = ReaderListenTest.picture(ReaderOpenTest.find(reader.getWindow().getDecorView(), BookView.class));
        // Green beats red by more than 20 on the row at Y: 0xFF56BB36 gives green 187 against red
        // 86, so it counts. The default 0xFFFF7200 gives green 114 against red 255, so it does
        // not.
        for (int x = 0; x < page.getWidth(); x++) {
            int pixel = page.getPixel(x, (int) Y);
            if (Color.green(pixel) > Color.red(pixel) + 20) {
                return true;
            }
        }
        return false;
    }

    private static View byText(View view, String text) {
        // Depth-first, the first TextView whose text equals the given text wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = byText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View dialogView(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    /** Writes the text in the note editor showing and sends it. */
    private static void writeNote(String text) {
        // The newest dialog is taken as the note editor. Its send button is found by position, as
        // the second child of the only-me checkbox's parent.
        View editor = dialogView(ShadowDialog.getLatestDialog());
        EditText edit = ReaderOpenTest.find(editor, EditText.class);
        edit.setText(text);
        CheckBox onlyMe = ReaderOpenTest.find(editor, CheckBox.class);
        ((ViewGroup) onlyMe.getParent()).getChildAt(1).performClick();
        idle(500);
    }

    /** The catalogue's notes page, opened from the reading menu. */
    private static ListView notesPage(Activity_BookBrowser_TXT reader) {
        // The tap opens the reading menu. Its catalogue entry is clicked through the label's
        // parent, which holds the click listener.
        tap(reader, X, 235);
        AbsWindow bar = reader.mFragment.mControl.getWindow(900000000);
        ((View) byText(bar, "目录").getParent()).performClick();
        idle(800);
        AbsWindow catalogue = reader.mFragment.mControl.getWindow(900000001);
        byText(catalogue, "笔记").performClick();
        idle(300);
        // The notes list is the first sibling in the row of the empty-notes text, and that text is
        // in the layout whether the list is empty or not.
        return (ListView) ((ViewGroup) byText(catalogue, "暂无笔记").getParent()).getChildAt(0);
    }

    private static void longClickRow(ListView list, int position) {
        // The long-click listener is called directly, with the row index passed as both position
        // and id.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        idle(300);
    }

    @Test
    public void longPressUnderlinesInTheChosenColourKeptWhenTheBookOpensAgain() throws Exception {
        Activity_BookBrowser_TXT reader = reader();
        longPress(reader, X, Y);
        WindowReadHighlight menu = menu(reader);
        // The menu sits above the selected sentence.
        assertTrue(menu.menuView.isShown() && menu.menuView.getBottom() <= menu.anchorPoint.mPoint1.y + 1);
        click(reader, R.id.tex_read_highlight_line_clear);
        assertNull(menu(reader));
        assertEquals(1, highlights(reader).size());
        assertEquals(SENTENCE, highlights(reader).get(0).summary);
        // A line added without choosing a colour is stored as 0xFFFF7200.
        assertEquals(0xFFFF7200, highlights(reader).get(0).color);

        // A tap on an existing highlight opens the same menu for it. The colour selector shows the
        // colour buttons, and green has to be drawn and stored once chosen.
        tap(reader, X, Y);
        click(reader, R.id.highlight_color_selector);
        idle(1000);
        assertFalse(greenOnLine(reader));
        click(reader, R.id.tex_read_highlight_green);
        assertEquals(0xFF56BB36, highlights(reader).get(0).color);
        assertTrue(greenOnLine(reader));

        reader.finish();
        idle(300);
        Activity_BookBrowser_TXT again = reader();
        tap(again, X, Y);
        // On a tapped highlight, the line button shows its delete label, and pressing it removes
        // the highlight.
        assertEquals("删除划线", ((TextView) menu(again).findViewById(R.id.tex_read_highlight_line_clear)).getText().toString());
        click(again, R.id.tex_read_highlight_line_clear);
        assertTrue(highlights(again).isEmpty());
    }

    @Test
    public void noteOnASelectionIsListedInTheCatalogueEditedAndDeletedThere() throws Exception {
        Activity_BookBrowser_TXT reader = reader();
        longPress(reader, X, Y);
        click(reader, R.id.tex_read_highlight_note);
        writeNote("好句子");
        assertEquals("好句子", highlights(reader).get(0).remark);
        // the highlight shows its note mark, a dot in its colour
        Bitmap page = ReaderListenTest.picture(ReaderOpenTest.find(reader.getWindow().getDecorView(), BookView.class));
        int[] pixels = new int[page.getWidth() * page.getHeight()];
        page.getPixels(pixels, 0, page.getWidth(), 0, 0, page.getWidth(), page.getHeight());
        // The note's dot is found as an exact pixel of the highlight's colour anywhere on the
        // page.
        assertTrue(java.util.Arrays.stream(pixels).anyMatch(pixel -> pixel == 0xFFFF7200));

        ListView notes = notesPage(reader);
        assertEquals(1, notes.getCount());
        assertNotNull(byText(notes, SENTENCE));
        assertNotNull(byText(notes, "好句子"));

        longClickRow(notes, 0);
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Choice 0 of the row's long-click list opens the editor with the old note filled in.
        // Saving updates both the stored remark and the row.
        shadowOf(choices).performItemClick(0);
        idle(300);
        assertEquals("好句子", ReaderOpenTest.find(dialogView(ShadowDialog.getLatestDialog()), EditText.class).getText().toString());
        writeNote("山路好走");
        assertEquals("山路好走", highlights(reader).get(0).remark);
        assertNotNull(byText(notes, "山路好走"));

        longClickRow(notes, 0);
        // Choice 1 asks for confirmation, and the positive button removes the highlight and the
        // idea stored for it.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(300);
        assertTrue(highlights(reader).isEmpty());
        assertEquals(0, notes.getCount());
        assertTrue(IdeaDbManager.getInstance().queryPercentIdeas(reader.mFragment.bookController.getBookItem().mID).isEmpty());
    }

    /** A note keeps the paragraph of the selection it was written on, or of the highlight tapped for it. */
    @Test
    public void noteKeepsTheParagraphOfItsSelectionOrTappedHighlight() throws Exception {
        Activity_BookBrowser_TXT reader = reader();
        longPress(reader, X, Y2);
        click(reader, R.id.tex_read_highlight_note);
        writeNote("好句子");
        longPress(reader, X, Y3);
        click(reader, R.id.tex_read_highlight_line_clear);
        // The line at Y3 has no note yet, so the tap on it and the note written next must take
        // paragraph 3 from the highlight, not from the earlier selection.
        tap(reader, X, Y3);
        click(reader, R.id.tex_read_highlight_note);
        writeNote("也好");
        assertEquals(2, highlights(reader).get(0).mIdea.paragraphId);
        assertEquals(3, highlights(reader).get(1).mIdea.paragraphId);
    }

    /** A tap on a shared note's dot shows its ideas, which lead to its page and to all notes of its paragraph. */
    @Test
    public void noteMarkShowsItsIdeasLeadingToTheServerPages() throws Exception {
        BookListServer server = BookListServer.start(0);
        try {
            // commit() writes synchronously, so the server's port is stored before the reader
            // opens.
            RuntimeEnvironment.getApplication().getSharedPreferences(URL.PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .putInt(URL.KEY_SERVER_PORT, server.getPort()).commit();
            Activity_BookBrowser_TXT reader = reader();
            longPress(reader, X, Y2);
            // The selection's anchor is kept so the later tap can hit the note's mark, which sits
            // at the selection's right end on its top line.
            TwoPointF at = menu(reader).anchorPoint;
            click(reader, R.id.tex_read_highlight_note);
            // Clicking the checkbox changes the note's only-me setting, so the note is written as
            // a shared one.
            ReaderOpenTest.find(dialogView(ShadowDialog.getLatestDialog()), CheckBox.class).performClick();
            writeNote("好句子");
            tap(reader, at.mPoint2.x, at.mPoint1.y);
            AbsWindow ideas = reader.mFragment.mControl.getWindow(900000002);
            ListView list = ideas.findViewById(R.id.idea_dialog_listView);
            assertNotNull(byText(list, "好句子"));
            list.getChildAt(0).performClick();
            // The first idea row opens the server's page of one's own ideas, and the server's
            // answer to that URL carries the no-replies text.
            String url = shadowOf(reader).getNextStartedActivityForResult().intent.getStringExtra("url");
            assertTrue(url.startsWith(URL.getServerBase() + "/idea/mine?"));
            assertTrue(new String(HttpChannel.fetch(url, null), "UTF-8").contains("还没有回应"));
            idle(600);
            ideas.findViewById(R.id.idea_dialog_bottom_all_idea).performClick();
            url = shadowOf(reader).getNextStartedActivityForResult().intent.getStringExtra("url");
            // The all-ideas button asks for the idea list of chapter 1, group 2, the paragraph the
            // note was written on.
            assertTrue(url.startsWith(URL.getServerBase() + "/idea/list?bid=0&chapter=1&group=2"));
            assertTrue(new String(HttpChannel.fetch(url, null), "UTF-8").contains("还没有读者分享想法"));
        } finally {
            server.stop();
        }
    }

    /** A tap on the idea count of the info bar shows the page's ideas. */
    @Test
    public void ideaCountOfTheInfoBarShowsThePagesIdeas() throws Exception {
        Activity_BookBrowser_TXT reader = reader();
        // The idea is added straight through the fragment, with no selection. The tap at (266,
        // 410) lands on the info bar's idea count.
        BookBrowserFragment.updateNote(reader.mFragment, "页上想法", "", false);
        tap(reader, 266, 410);
        assertNotNull(byText(reader.mFragment.mControl.getWindow(900000002), "页上想法"));
        // over the page
        View list = reader.mFragment.mControl.getWindow(900000002).findViewById(R.id.idea_dialog_listView);
        int[] at = new int[2];
        list.getLocationOnScreen(at);
        // The idea list must have a width and lie fully inside the screen's width.
        assertTrue(list.getWidth() > 0 && at[0] >= 0 && at[0] + list.getWidth() <= reader.getWindow().getDecorView().getWidth());
    }

    /** An idea changed on its own page reaches the open reader, which then shows it as it is now. */
    @Test
    public void ideaChangedOnItsPageIsShownAsItIsNow() throws Exception {
        Activity_BookBrowser_TXT reader = reader();
        BookBrowserFragment.updateNote(reader.mFragment, "页上想法", "", false);
        PercentIdeaBean idea = IdeaDbManager.getInstance().queryPercentIdeas(reader.mFragment.bookController.getBookItem().mID).get(0);
        idea.remark = "改过的想法";
        IdeaDbManager.getInstance().update(idea);
        // The idea is changed in the database, and then the broadcast carrying its unique key
        // makes the open reader reload it. The next tap must show the new remark, not the one
        // cached at the first load.
        ActionManager.sendBroadcast(new Intent("action_delete_idea").putExtra("bookid", 0)
                .putExtra("uniquechek", idea.unique).putExtra("type", false));
        idle(300);
        tap(reader, 266, 410);
        assertNotNull(byText(reader.mFragment.mControl.getWindow(900000002), "改过的想法"));
    }

    @Test
    public void shareShowsTheCardTemplatesThenTheSystemShareChooser() throws Exception {
        Activity_BookBrowser_TXT reader = reader();
        longPress(reader, X, Y);
        click(reader, R.id.tex_read_highlight_share);
        assertNull(menu(reader));
        UIShareCard card = (UIShareCard) ShadowDialog.getLatestDialog();
        assertTrue(card.isShowing());
        // The card offers four templates, and the first one shows the selected sentence. The third
        // tab selects page index 2.
        assertEquals(4, card.viewPager.getAdapter().getCount());
        assertNotNull(byText(card.pageViews.get(0), SENTENCE));
        byText(card.tabView, "样式三").performClick();
        assertEquals(2, card.viewPager.getCurrentItem());

        card.shareButton.performClick();
        idle(300);
        Intent chooser = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent, whose text starts with the sentence and names the
        // book. The card is closed once sharing starts.
        String text = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith(SENTENCE) && text.contains("《山居》"));
        assertFalse(card.isShowing());
    }

    /**
     * A selection over a highlight offers the rubber, which erases what it overlaps; a selection elsewhere offers
     * the line. Another local book's highlight at the same place is no highlight of this one.
     */
    @Test
    public void rubberErasesTheHighlightsTheSelectionOverlaps() throws Exception {
        File other = new File(tmp.newFolder(), "山居.txt");
        // A second copy of the book, in another folder, gets a highlight at the same spot. That
        // highlight must not count when this copy is read.
        java.nio.file.Files.copy(ReaderOpenTest.book(tmp.getRoot()).toPath(), other.toPath());
        Activity_BookBrowser_TXT first = ReaderOpenTest.open(new Intent(RuntimeEnvironment.getApplication(), Activity_BookBrowser_TXT.class)
                .putExtra(Activity_BookBrowser_TXT.KEY_BOOK_PATH, other.getPath()));
        longPress(first, X, Y);
        click(first, R.id.tex_read_highlight_line_clear);
        first.finish();
        idle(300);

        Activity_BookBrowser_TXT reader = reader();
        longPress(reader, X, Y);
        click(reader, R.id.tex_read_highlight_line_clear);
        // The sentence at X2 does not overlap the first highlight, so the menu offers the line and
        // not the rubber.
        longPress(reader, X2, Y);
        assertEquals("划线", ((TextView) menu(reader).findViewById(R.id.tex_read_highlight_line_clear)).getText().toString());
        click(reader, R.id.tex_read_highlight_line_clear);
        assertEquals(2, highlights(reader).size());

        // A selection over the first highlight offers the rubber. It removes only that highlight
        // and ends the selection.
        longPress(reader, X, Y);
        assertEquals("删除划线", ((TextView) menu(reader).findViewById(R.id.tex_read_highlight_line_clear)).getText().toString());
        click(reader, R.id.tex_read_highlight_line_clear);
        assertEquals(1, highlights(reader).size());
        assertFalse(SENTENCE.equals(highlights(reader).get(0).summary));
        assertFalse(reader.mFragment.layoutCore.isSelecting());
    }

    /** Copy and error report reach their jobs; a tap beside the menu of a new selection drops it. */
    @Test
    public void menuActionsCopyAndReportAndATapBesideDropsTheSelection() throws Exception {
        BookListServer server = BookListServer.start(0);
        try {
            RuntimeEnvironment.getApplication().getSharedPreferences(URL.PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .putInt(URL.KEY_SERVER_PORT, server.getPort()).commit();
            Activity_BookBrowser_TXT reader = reader();
            longPress(reader, X, Y);
            click(reader, R.id.tex_read_highlight_copy);
            ClipboardManager clipboard = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals(SENTENCE, clipboard.getText().toString());
            assertNull(menu(reader));

            longPress(reader, X, Y);
            click(reader, R.id.tex_read_highlight_err);
            // Item 1 of the report list sends the report to the local server.
            shadowOf(ReaderOpenTest.find(dialogView(ShadowDialog.getLatestDialog()), ListView.class)).performItemClick(1);
            // Real time and looper time both move forward, so work off the main thread can finish
            // and post its toast. The wait is capped at 100 rounds of 20 ms each.
            for (int i = 0; i < 100 && !"感谢反馈".equals(ShadowToast.getTextOfLatestToast()); i++) {
                Thread.sleep(20);
                idle(20);
            }
            assertEquals("感谢反馈", ShadowToast.getTextOfLatestToast());
            assertNull(menu(reader));

            longPress(reader, X, Y);
            // A tap at (20, 400), away from the menu, drops both the menu and the selection.
            tap(reader, 20, 400);
            assertNull(menu(reader));
            assertFalse(reader.mFragment.layoutCore.isSelecting());
        } finally {
            server.stop();
        }
    }
}
