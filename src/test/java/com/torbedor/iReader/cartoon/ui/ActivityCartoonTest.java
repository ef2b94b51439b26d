/*
 * Exercises the comic reader activity end to end under Robolectric: comic() and page() write
 * one-colour PNG pages into per-chapter folders (or a zip), open() starts the activity with the
 * "BookPath" extra, and taps on the page view or clicks in its menu windows are followed by checks
 * on the page colour, view visibility, the "config" preferences and DBAdapter. freshSettings()
 * runs before each test and clears two static fields by reflection, so no state carries over from
 * an earlier test in the same process. open() must come first in every test, because the other
 * helpers read the activity it stores. idle() advances the main looper's clock so posted and
 * delayed work runs, while until() and server come from BookListTestBase.
 */
package com.torbedor.iReader.cartoon.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.online.ui.booklist.BookListTestBase;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.window.WindowCartoonMenu;
import com.torbedor.iReader.ui.window.WindowCartoonPageStyle;
import com.torbedor.iReader.ui.window.WindowCartoonRead;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode gives bitmaps real pixel data, so the pages page() compresses decode back
 * to the exact colours shownColor() reads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityCartoonTest extends BookListTestBase {
    /**
     * Gives each test a fresh folder tree that is deleted afterwards; newFolder throws if the name
     * already exists, so comic() can be called only once per test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The activity under test, set by open(); the helpers below dereference it, so they throw a
     * NullPointerException if called before open().
     */
    private ActivityCartoon cartoon;

    @Before
    public void freshSettings() throws Exception {
        // the settings are read once per process; each test starts with the new application's (empty) ones
        Field instance = ConfigMgr.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // so is the quick-tap guard: a tap at the same time in an earlier test must not swallow this test's taps
        Field lastClick = Util.class.getDeclaredField("sLastClickTime");
        lastClick.setAccessible(true);
        // A negative time lies well before any uptime the test clock can show, so the first tap of
        // a test is not taken for a quick repeat of an earlier one.
        lastClick.setLong(null, -1000);
    }

    /** The comic "sample": chapter ch01 with a red and a green page, ch02 with a blue one. */
    private String comic() throws Exception {
        // The comic's path is this folder; each subfolder is a chapter, and the tests expect ch01
        // before ch02 and 01.png before 02.png.
        File dir = tmp.newFolder("sample");
        page(new File(dir, "ch01/01.png"), Color.RED);
        page(new File(dir, "ch01/02.png"), Color.GREEN);
        page(new File(dir, "ch02/01.png"), Color.BLUE);
        return dir.getPath();
    }

    /**
     * Fills a 30x40 ARGB bitmap with one colour and writes it as PNG, which is lossless, so every
     * pixel of the decoded page, including (0,0), equals color; the quality argument 100 has no
     * effect for PNG.
     */
    private static void page(File file, int color) throws Exception {
        // Creates the chapter folder on first use; the result is ignored because a second page in
        // the same chapter finds the folder already there.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * setup() takes the activity through create, start, resume and visible; the 300 ms idle then
     * lets the loading work it posts run before the first assertion.
     */
    private void open(String path) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCartoon.class).putExtra("BookPath", path);
        cartoon = Robolectric.buildActivity(ActivityCartoon.class, intent).setup().get();
        idle(300);
    }

    /**
     * The main looper is paused under the test runner, so nothing posted runs until this advances
     * its clock; tasks due within ms run, later ones keep waiting.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * One complete tap followed by 300 ms of looper time, so the page turn or menu it triggers has
     * run and consecutive tap() calls are 300 ms apart on the clock.
     */
    private void tap(float widthShare) {
        touch(widthShare);
        idle(300);
    }

    /**
     * Sends a down and an up event at one point, x being that share of the page width and y fixed
     * at 10; on a 1000-pixel-wide page 0.9 gives x = 900 (next page), 0.1 gives x = 100 (previous
     * page) and 0.5 the middle (menu). No looper time passes here, so two calls in a row arrive as
     * a quick double touch.
     */
    private void touch(float widthShare) {
        View page = cartoon.findViewById(R.id.cartoon_page);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            page.dispatchTouchEvent(MotionEvent.obtain(now, now, action, page.getWidth() * widthShare, 10, 0));
        }
    }

    /**
     * Identifies the shown page by its top-left pixel, which works because each page is a single
     * colour; the cast fails if the page view holds any drawable other than a BitmapDrawable.
     */
    private int shownColor() {
        ImageView page = (ImageView) cartoon.findViewById(R.id.cartoon_page);
        return ((BitmapDrawable) page.getDrawable()).getBitmap().getPixel(0, 0);
    }

    /**
     * The index is passed as a view id, so menu item n is the view with id n in the menu window;
     * call it after a centre tap has opened the menu.
     */
    private View menuItem(int index) {
        return cartoon.mControl.getWindow(ActivityCartoon.WINDOW_MENU).findViewById(index);
    }

    /**
     * The bullet-comment strip: each child is a TextView holding one comment, so its child count
     * is the number of comments shown.
     */
    private LinearLayout danmu() {
        return (LinearLayout) cartoon.findViewById(R.id.cartoon_danmu);
    }

    @Test
    public void opensComicAndTurnsPagesAcrossChapters() throws Exception {
        open(comic());
        assertEquals(Color.RED, shownColor());
        // Forward taps step red, green (both ch01), then blue, the first page of ch02.
        tap(0.9f);
        assertEquals(Color.GREEN, shownColor());
        tap(0.9f);
        assertEquals(Color.BLUE, shownColor());
        // On the last page of the last chapter a further forward tap changes nothing.
        tap(0.9f);
        assertEquals(Color.BLUE, shownColor());
        // A tap at the left steps back across the chapter boundary, from ch02's only page to
        // ch01's last one.
        tap(0.1f);
        assertEquals(Color.GREEN, shownColor());
    }

    @Test
    public void menuSwitchesNightPageStyleAndChapter() throws Exception {
        open(comic());
        // A tap in the middle opens the menu; in portrait it is a WindowCartoonRead.
        tap(0.5f);
        assertTrue(cartoon.mControl.getWindow(ActivityCartoon.WINDOW_MENU) instanceof WindowCartoonRead);
        // Item 2 toggles night mode: the night overlay appears, the item's label switches to the
        // day label and enableNight is saved in the config preferences.
        menuItem(2).performClick();
        assertEquals(View.VISIBLE, cartoon.findViewById(R.id.cartoon_night).getVisibility());
        assertEquals("日间", ((TextView) menuItem(2).findViewById(R.id.menu_item_text)).getText().toString());
        assertTrue(prefs().getBoolean("enableNight", false));

        // Next chapter jumps from ch01 straight to the first page of ch02 and updates the chapter
        // title.
        cartoon.mControl.getWindow(ActivityCartoon.WINDOW_MENU).findViewById(R.id.read_next_Chap).performClick();
        assertEquals(Color.BLUE, shownColor());
        assertEquals("ch02", ((TextView) cartoon.mControl.getWindow(ActivityCartoon.WINDOW_MENU).findViewById(R.id.read_chap_Name)).getText());

        // Item 1 closes the menu and opens the page-style window; the idle lets both happen before
        // that window is looked up.
        menuItem(1).performClick();
        idle(300);
        WindowCartoonPageStyle style = (WindowCartoonPageStyle) cartoon.mControl.getWindow(ActivityCartoon.WINDOW_PAGE_STYLE);
        assertFalse(cartoon.mControl.isShowing(ActivityCartoon.WINDOW_MENU));
        // Choosing vertical swaps the single page view for the scrolling list and stores
        // cartoonPageHorizontal as false.
        style.findViewById(R.id.cartoon_menu_page_v).performClick();
        assertEquals(View.VISIBLE, cartoon.findViewById(R.id.cartoon_list).getVisibility());
        assertEquals(View.GONE, cartoon.findViewById(R.id.cartoon_page).getVisibility());
        assertFalse(prefs().getBoolean("cartoonPageHorizontal", true));
    }

    /**
     * The "config" preferences file where the reader stores its settings; tests read it to check
     * that a change was persisted.
     */
    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    @Test
    public void catalogueBadgeCountsTheChaptersLeft() throws Exception {
        open(comic());
        tap(0.5f);
        // With two chapters and ch01 open, one chapter remains after the current one, so the
        // catalogue item's badge shows "1".
        View badge = menuItem(0).findViewById(R.id.menu_item_point);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", ((TextView) badge.findViewById(R.id.point_tv)).getText().toString());
    }

    @Test
    public void typedBulletCommentShowsOnThePage() throws Exception {
        open(comic());
        // Waits for the two initial bullet comments to be laid out; each is shown with a leading
        // colon before the author and text.
        until(() -> danmu().getChildCount() == 2);
        assertEquals(":「作者」青灯：第一话终于画完了", ((TextView) danmu().getChildAt(0)).getText().toString());
        // The send button opens the editor; submitting typed text appends a third comment signed
        // as a local reader and hides the editor as INVISIBLE rather than GONE.
        cartoon.findViewById(R.id.cartoon_danmu_send).performClick();
        View editor = cartoon.findViewById(R.id.cartoon_editor);
        assertEquals(View.VISIBLE, editor.getVisibility());
        ((EditText) editor.findViewById(R.id.zyeditor_et_input)).setText("好看");
        editor.findViewById(R.id.zyeditor_tv_submit_withedit).performClick();
        until(() -> danmu().getChildCount() == 3);
        assertEquals(":本地读者：好看", ((TextView) danmu().getChildAt(2)).getText().toString());
        assertEquals(View.INVISIBLE, editor.getVisibility());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeMenuSwitchesNightAndShelvesTheComic() throws Exception {
        String path = comic();
        open(path);
        tap(0.5f);
        // In landscape the menu is a WindowCartoonMenu, with its own night switch and bookmark
        // view.
        WindowCartoonMenu menu = (WindowCartoonMenu) cartoon.mControl.getWindow(ActivityCartoon.WINDOW_MENU);
        menu.nightAnimateLayout.performClick();
        assertTrue(ConfigMgr.getInstance().getGeneralConfig().mEnableNight);
        assertEquals(View.VISIBLE, cartoon.findViewById(R.id.cartoon_night).getVisibility());
        assertEquals("日间", menu.nightModeText.getText().toString());
        // Item 3 switches bullet comments off and its icon becomes the menu_danmu_close drawable,
        // compared by colour because both resolve to ColorDrawables.
        menuItem(3).performClick();
        assertEquals(((ColorDrawable) cartoon.getDrawable(R.drawable.menu_danmu_close)).getColor(),
                ((ColorDrawable) ((ImageView) menuItem(3).findViewById(R.id.menu_item_image)).getDrawable()).getColor());
        assertEquals(View.VISIBLE, menu.addBookmarkView.getVisibility());
        // Shelving stores the book with its own path as url, after which the bookmark view is
        // removed from sight.
        menu.addBookmarkView.performClick();
        assertEquals(path, DBAdapter.getInstance().queryBookUrl(path));
        assertEquals(View.GONE, menu.addBookmarkView.getVisibility());
    }

    @Test
    public void scrolledToTheEndTheLastPageIsTheCurrentOne() throws Exception {
        // commit() writes synchronously, unlike apply(), so the activity already reads vertical
        // mode when it starts.
        prefs().edit().putBoolean("cartoonPageHorizontal", false).commit();
        open(comic());
        android.widget.ListView list = (android.widget.ListView) cartoon.findViewById(R.id.cartoon_list);
        // Scrolls the vertical list to its third and last row, the blue ch02 page.
        list.setSelection(2);
        idle(300);
        tap(0.5f);
        menuItem(1).performClick();
        idle(300);
        ((WindowCartoonPageStyle) cartoon.mControl.getWindow(ActivityCartoon.WINDOW_PAGE_STYLE)).findViewById(R.id.cartoon_menu_page_h).performClick();
        assertEquals(Color.BLUE, shownColor());
    }

    @Test
    public void moreListOffersNightAndTheShelfAndClosesWithTheMenu() throws Exception {
        String path = comic();
        open(path);
        tap(0.5f);
        WindowCartoonRead menu = (WindowCartoonRead) cartoon.mControl.getWindow(ActivityCartoon.WINDOW_MENU);
        menu.moreImage.performClick();
        // The "more" button shows a PopupWindow, taken from the shadow application as the latest
        // one, which must be the menu's own menuPopup.
        android.widget.PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(more == menu.menuPopup && more.isShowing());
        // The popup's rows sit in the first child of its content view: row 0 is night mode, row 1
        // shelving.
        ViewGroup list = (ViewGroup) ((ViewGroup) more.getContentView()).getChildAt(0);
        assertEquals("夜间", ((TextView) list.getChildAt(0)).getText().toString());
        // Shelving from the list adds the book, closes the popup and hides the shelf button.
        list.getChildAt(1).performClick();
        assertEquals(path, DBAdapter.getInstance().queryBookUrl(path));
        assertFalse(more.isShowing());
        assertEquals(View.GONE, menu.addBookshelfImage.getVisibility());
        menu.moreImage.performClick();
        // With the book on the shelf, the reopened list drops the shelving row and keeps one row
        // only.
        assertEquals(1, ((ViewGroup) ((ViewGroup) menu.menuPopup.getContentView()).getChildAt(0)).getChildCount());
        // The centre tap that closes the menu also closes its popup.
        tap(0.5f);
        assertFalse(menu.menuPopup.isShowing());
    }

    @Test
    public void localComicHasNothingToDownload() throws Exception {
        open(comic());
        tap(0.5f);
        WindowCartoonRead menu = (WindowCartoonRead) cartoon.mControl.getWindow(ActivityCartoon.WINDOW_MENU);
        // A comic read from local files has no download badge, and the download button only shows
        // a toast.
        assertEquals(View.GONE, menu.downloadPointLayout.getVisibility());
        menu.downloadImage.performClick();
        assertEquals(cartoon.getString(R.string.cartoon_nothing_to_download), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void draggedSeekRemindsOfTheChapterAndResetReturns() throws Exception {
        open(comic());
        tap(0.5f);
        WindowCartoonRead menu = (WindowCartoonRead) cartoon.mControl.getWindow(ActivityCartoon.WINDOW_MENU);
        // The SeekBar is the second child of the jumpSeekBar group.
        SeekBar bar = (SeekBar) ((ViewGroup) menu.jumpSeekBar).getChildAt(1);
        bar.setProgress(90);
        // setProgress reports fromUser as false, so the listener is called directly with true to
        // act like a drag; at 90 the reminder shows ch02 and "2/2".
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 90, true);
        assertEquals(View.VISIBLE, menu.jumpRemindView.getVisibility());
        assertEquals("ch02", menu.chapterNameText.getText().toString());
        assertEquals("2/2", menu.pageInfoText.getText().toString());
        // Releasing the drag jumps to the reminded position, the blue page.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(Color.BLUE, shownColor());
        // Reset returns to where the reader was before dragging, the red first page.
        menu.resetImage.performClick();
        assertEquals(Color.RED, shownColor());
    }

    @Test
    public void menuClosesOnlyOnceOpenAndThenLeavesTheScreen() throws Exception {
        open(comic());
        // Two touches with no looper time between them: the second arrives before the menu from
        // the first has opened, and it must not close it, so after the idle the menu is showing.
        touch(0.5f);
        touch(0.5f);
        idle(300);
        assertTrue(cartoon.mControl.isShowing(ActivityCartoon.WINDOW_MENU));
        tap(0.5f);
        assertFalse(cartoon.mControl.isShowing(ActivityCartoon.WINDOW_MENU));
        // Closing removes the menu's view again, leaving the activity's own layout as the
        // content's only child.
        assertEquals(1, ((ViewGroup) cartoon.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void zipComicHasAChapterPerFolder() throws Exception {
        File zip = tmp.newFile("zipped.zip");
        File pages = tmp.newFolder();
        page(new File(pages, "a.png"), Color.RED);
        page(new File(pages, "b.png"), Color.BLUE);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Entries are written out of order, two before one, so chapters must be sorted by
            // folder name; notes.txt holds PNG bytes, so only its extension keeps it out, and
            // counted it would make the first tap show red again instead of blue.
            for (String[] entry : new String[][]{{"two/1.png", "b.png"}, {"one/1.png", "a.png"}, {"one/notes.txt", "a.png"}}) {
                out.putNextEntry(new ZipEntry(entry[0]));
                out.write(java.nio.file.Files.readAllBytes(new File(pages, entry[1]).toPath()));
            }
        }
        open(zip.getPath());
        assertEquals(Color.RED, shownColor());
        tap(0.9f);
        assertEquals(Color.BLUE, shownColor());
        // Two pages in all, so a second forward tap stays on blue.
        tap(0.9f);
        assertEquals(Color.BLUE, shownColor());
    }

    @Test
    public void withoutPicturesItSaysSoAndCloses() throws Exception {
        // A folder with no pictures shows a toast and finishes the activity instead of opening a
        // reader.
        open(tmp.newFolder("empty").getPath());
        assertEquals("这里没有漫画图片", ShadowToast.getTextOfLatestToast());
        assertTrue(cartoon.isFinishing());
    }

    @Test
    public void bulletCommentsOffLeaveThePageAndStayOff() throws Exception {
        open(comic());
        until(() -> danmu().getChildCount() == 2);
        tap(0.5f);
        // Item 3 switches bullet comments off: its label changes to the turn-on text, the shown
        // comments are removed, the send button is hidden and cartoonDanmuOpened is saved as
        // false.
        menuItem(3).performClick();
        assertEquals("开弹幕", ((TextView) menuItem(3).findViewById(R.id.menu_item_text)).getText().toString());
        assertEquals(0, danmu().getChildCount());
        assertEquals(View.GONE, cartoon.findViewById(R.id.cartoon_danmu_send).getVisibility());
        assertFalse(prefs().getBoolean("cartoonDanmuOpened", true));
    }

    @Test
    public void unsentBulletCommentStaysInTheEditor() throws Exception {
        open(comic());
        // Stopping the server from BookListTestBase makes sending fail; the editor must then stay
        // visible with the typed text kept for another try.
        server.stop();
        cartoon.findViewById(R.id.cartoon_danmu_send).performClick();
        View editor = cartoon.findViewById(R.id.cartoon_editor);
        ((EditText) editor.findViewById(R.id.zyeditor_et_input)).setText("好看");
        editor.findViewById(R.id.zyeditor_tv_submit_withedit).performClick();
        until(() -> "弹幕发送失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, editor.getVisibility());
        assertEquals("好看", ((EditText) editor.findViewById(R.id.zyeditor_et_input)).getText().toString());
    }
}
