/*
 * Opens the reader activity under Robolectric on a generated three-chapter text book and plays a
 * user's input at it: taps at fractions of the screen, sideways swipes and vertical drags, volume
 * and back keys, clicks on menu views, and seek-bar drags fed straight to the bar's listener.
 * State is read back from the page text, pixels drawn from the page view, the settings singleton,
 * toasts, popups and started intents. freshReader clears the settings singleton and the
 * quick-click time before each test, and every test must call open before any menu helper, since
 * the helpers all work on the activity it returns. The host field keeps the controller so a test
 * can tear the activity down and open the book again.
 */
package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.controler.MainView;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.setting.ui.ActivityReaderSetting;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.ui.window.WindowReadFlipMode;
import com.torbedor.iReader.ui.window.WindowReadFont;
import com.torbedor.iReader.ui.window.WindowReadFontList;
import com.torbedor.iReader.ui.window.WindowUIChapList;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import com.torbedor.iReader.online.ui.ActivityOnline;

import app.feature.FontManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pages, the reading menu with its panels, the menu's table of actions and the font window, through the reader's host. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderPagesMenuTest {
    /**
     * The first page begins with the first chapter's heading and paragraph 1, so startsWith(PAGE1)
     * is how the tests tell that the reader is back on page one.
     */
    private static final String PAGE1 = "第一章 山中\n这是第一章第1段。";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Replaced on each open; kept so a test can drive pause, stop and destroy itself before
     * opening the book a second time.
     */
    private ActivityController<Activity_BookBrowser_TXT> host;

    @Before
    public void freshReader() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the settings are read once per process, the quick-tap guard is a static: each test starts anew
        Field config = ConfigMgr.class.getDeclaredField("sInstance");
        config.setAccessible(true);
        config.set(null, null);
        // A last-click time set to -1000 puts the previous click in the past, rather than wherever
        // the previous test left it.
        Field lastClick = Util.class.getDeclaredField("sLastClickTime");
        lastClick.setAccessible(true);
        lastClick.set(null, -1000L);
        // a reader used before: the first-run guide is not over the page
        SPHelperTemp.getInstance().setBoolean("guideNew12", true);
    }

    /**
     * setup() takes the activity through create, start and resume. The 500 ms idle then runs what
     * those steps posted, so the first page is laid out before the caller reads it.
     */
    private Activity_BookBrowser_TXT open(File book) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_BookBrowser_TXT.class)
                .putExtra(Activity_BookBrowser_TXT.KEY_BOOK_PATH, book.getPath());
        host = Robolectric.buildActivity(Activity_BookBrowser_TXT.class, intent).setup();
        idle(500);
        return host.get();
    }

    /**
     * ReaderOpenTest.book writes the sample book into this test's temporary folder and returns its
     * file.
     */
    private Activity_BookBrowser_TXT open() throws Exception {
        return open(ReaderOpenTest.book(tmp.getRoot()));
    }

    /**
     * The main looper is paused under Robolectric, and idleFor moves its clock forward and runs
     * every task due by then. This is what lets delayed work, such as animations and dialogs,
     * finish without real waiting.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String page(Activity_BookBrowser_TXT a) {
        return ReaderOpenTest.pageText(a);
    }

    /** A tap at the given fractions of the screen's width and height. */
    private static void tap(Activity_BookBrowser_TXT a, float fx, float fy) {
        View root = a.getWindow().getDecorView();
        // On a decor view 1000 pixels wide, fx = 0.9 gives x = 900, the right-hand side that turns
        // forward, and 0.1 gives x = 100, the left side that turns back.
        float x = root.getWidth() * fx;
        float y = root.getHeight() * fy;
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart, well under the long-press timeout, so this
        // arrives as a tap and not as a selection.
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(600);
    }

    /** A finger drawn sideways across the page, from fromX to toX (fractions of the width). */
    private static void swipe(Activity_BookBrowser_TXT a, float fromX, float toX) {
        View root = a.getWindow().getDecorView();
        float y = root.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, root.getWidth() * fromX, y, 0));
        for (int i = 1; i <= 5; i++) {
            // The five moves split the distance evenly: from 0.8 to 0.2, step i gives 0.8 - 0.6 *
            // i / 5, so 0.68, 0.56, 0.44, 0.32 and finally 0.2.
            float x = root.getWidth() * (fromX + (toX - fromX) * i / 5);
            a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The finger lifts 20 ms after the last move, at the end point, so the gesture ends as a
        // drag across the page.
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, root.getWidth() * toX, y, 0));
        idle(1000);
    }

    private static void key(Activity_BookBrowser_TXT a, int code) {
        // Both halves of the key press are sent, then the looper idles so the turn the key caused
        // is done before the page is read.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle(600);
    }

    private static View view(View root, String idName) {
        // Resolving the id by its name at run time lets the tests reach layout views without
        // importing the app's R class for them.
        return root.findViewById(root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName()));
    }

    private static View view(Activity_BookBrowser_TXT a, String idName) {
        return view(a.getWindow().getDecorView(), idName);
    }

    /** The view with this content description (as the windows name their buttons). */
    private static View described(View root, String description) {
        // The search is depth-first, and the first view in child order whose description matches
        // wins. contentEquals compares the CharSequence without building a String.
        if (root.getContentDescription() != null && description.contentEquals(root.getContentDescription())) {
            return root;
        }
        // The loop condition rechecks instanceof, so a leaf view ends the search in that branch at
        // once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = described(((ViewGroup) root).getChildAt(i), description);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View described(Activity_BookBrowser_TXT a, String description) {
        return described(a.getWindow().getDecorView(), description);
    }

    private static void click(View v) {
        // performClick runs the view's click listener directly, even for views no tap coordinate
        // would reach. The idle after it lets the window that opens finish showing.
        v.performClick();
        idle(600);
    }

    private static String text(Activity_BookBrowser_TXT a, String idName) {
        return ((TextView) view(a, idName)).getText().toString();
    }

    /** The middle tap: the reading menu. */
    private static ReadMenu_Bar menu(Activity_BookBrowser_TXT a) {
        tap(a, 0.5f, 0.5f);
        // The window is looked up only after the tap, so a tap that opened no menu shows up as a
        // failure in the caller.
        return (ReadMenu_Bar) a.mFragment.mControl.getWindow(WindowControl.MENU_ID);
    }

    /** The bottom row's entry at the index (catalogue, brightness, night, setting). */
    private static View row(ReadMenu_Bar bar, int index) {
        return bar.bottomMenuLayout.getChildAt(index);
    }

    /** A finger drags the bar's thumb to progress and lets go. */
    private static void drag(View lineSeekBar, int progress) {
        // The listener is called in the order a real finger produces: start, a change flagged as
        // fromUser, then stop. The idle between change and stop lets the reader react to the
        // moving thumb, for example by showing the jump reminder, before the drag ends.
        SeekBar bar = ReaderOpenTest.find(lineSeekBar, SeekBar.class);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onProgressChanged(bar, progress, true);
        idle(500);
        listener.onStopTrackingTouch(bar);
        idle(600);
    }

    /** The page as drawn. */
    private static Bitmap pageShot(Activity_BookBrowser_TXT a) {
        View page = ReaderOpenTest.find(a.getWindow().getDecorView(), MainView.class);
        // The page view is drawn into an ARGB_8888 bitmap of its own size. The class's NATIVE
        // graphics mode is what makes this drawing produce real pixels that tests can compare.
        Bitmap shot = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(shot));
        return shot;
    }

    /** The colour of the page's margin (left edge, half way down). */
    private static int pageColour(Activity_BookBrowser_TXT a) {
        Bitmap shot = pageShot(a);
        // Column 1 lies in the left margin, where no text is drawn, so the pixel is the page
        // background. On a page 800 pixels high it is read at (1, 400).
        return shot.getPixel(1, shot.getHeight() / 2);
    }

    private static Config_Read settings() {
        // Settings are always read through the singleton, the same object the reader writes when a
        // menu control changes.
        return ConfigMgr.getInstance().getReadConfig();
    }

    private static Intent started() {
        // Robolectric hands out started intents in order and removes each one it returns, so each
        // call gives the next activity the reader started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static View item(PopupWindow popup, String label) {
        // The popup's content is expected to hold the list of entries as its first child, with
        // each entry a TextView. When no label matches, the AssertionError names the missing
        // label.
        ViewGroup list = (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (label.contentEquals(((TextView) list.getChildAt(i)).getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no " + label);
    }

    private WindowReadFont fontWindow(Activity_BookBrowser_TXT a) {
        // The reading-settings entry of the More list opens the font window, which is then fetched
        // from the window controller and cast.
        click(menu(a).moreImage);
        click(item(popup(), "阅读设置"));
        return (WindowReadFont) a.mFragment.mControl.getWindow(900000001);
    }

    // ---- jobs

    /** Leaving a book that is not on the shelf asks whether to keep it there: the answer. */
    private static void keepBook(boolean keep) {
        // The first idle lets the keep-on-shelf dialog appear. The positive button keeps the book
        // and the negative one declines, and either answer lets the activity finish.
        idle(500);
        ShadowAlertDialog.getLatestAlertDialog().getButton(keep ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(500);
    }

    @Test
    public void pagesTurnByTapSwipeAndVolumeKeysAndTheBookReopensWhereLeft() throws Exception {
        File book = ReaderOpenTest.book(tmp.getRoot());
        Activity_BookBrowser_TXT a = open(book);
        assertTrue(page(a).startsWith(PAGE1));
        // A tap on the right-hand side turns forward, and the second page is known by paragraph 4.
        tap(a, 0.9f, 0.5f);
        String second = page(a);
        assertTrue(second.contains("这是第一章第4段"));
        tap(a, 0.1f, 0.5f);
        assertTrue(page(a).startsWith(PAGE1));
        // Drawing the finger right-to-left turns forward, as the right-side tap does, and
        // left-to-right turns back.
        swipe(a, 0.8f, 0.2f);
        assertEquals(second, page(a));
        swipe(a, 0.8f, 0.2f);
        String third = page(a);
        assertTrue(third.contains("这是第一章第7段"));
        swipe(a, 0.2f, 0.8f);
        assertEquals(second, page(a));
        // the drags selected no text: a tap on the side still turns
        tap(a, 0.1f, 0.5f);
        assertTrue(page(a).startsWith(PAGE1));
        key(a, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(second, page(a));
        // From the first page, two volume-down presses reach the third page, and volume-up brings
        // it back to the second.
        key(a, KeyEvent.KEYCODE_VOLUME_DOWN);
        key(a, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(second, page(a));

        key(a, KeyEvent.KEYCODE_BACK);
        keepBook(false);
        assertTrue(a.isFinishing());
        // The old activity is fully destroyed before the same file opens in a new one, so the
        // second page can only come from what the reader kept, not from the live instance.
        host.pause().stop().destroy();
        assertEquals(second, page(open(book)));
    }

    @Test
    public void fullScreenTurnTurnsForwardOnALeftTapToo() throws Exception {
        Activity_BookBrowser_TXT a = open();
        // With full-screen turning on, a tap on the left side also turns forward. Switching it off
        // restores the left side's turn back to page one.
        ConfigMgr.getInstance().getReadConfig().enableFullScreenNextPage(true);
        tap(a, 0.1f, 0.5f);
        assertTrue(page(a).contains("这是第一章第4段"));
        ConfigMgr.getInstance().getReadConfig().enableFullScreenNextPage(false);
        tap(a, 0.1f, 0.5f);
        assertTrue(page(a).startsWith(PAGE1));
    }

    /** A finger drawn up or down the page's middle, from fromY to toY (fractions of the height). */
    private static void drag(Activity_BookBrowser_TXT a, float fromY, float toY) {
        View root = a.getWindow().getDecorView();
        float x = root.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, root.getHeight() * fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // The ten moves split the distance evenly: from 0.7 to 0.3 of the height, step 5 lands
            // at 0.5. The slower steps and a lift at 450 ms make this a scroll rather than a
            // fling.
            float y = root.getHeight() * (fromY + (toY - fromY) * i / 10);
            a.dispatchTouchEvent(MotionEvent.obtain(t, t + 40 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 450, MotionEvent.ACTION_UP, x, root.getHeight() * toY, 0));
        idle(600);
    }

    @Test
    public void scrollModeMovesThroughTheTextByUpAndDownDrags() throws Exception {
        Activity_BookBrowser_TXT a = open();
        // In this page-turn effect, an upward drag moves forward to the text with paragraph 4, and
        // the drag back down returns to the first page. The effect is switched back at the end of
        // the test.
        a.mFragment.configChanger.turnBookEffectTo(3);
        drag(a, 0.7f, 0.3f);
        assertTrue(page(a).contains("这是第一章第4段"));
        drag(a, 0.3f, 0.7f);
        assertTrue(page(a).startsWith(PAGE1));
        a.mFragment.configChanger.turnBookEffectTo(1);
    }

    @Test
    public void middleTapShowsTheMenuWhoseTopBarLeavesAndDropsTheMoreList() throws Exception {
        Activity_BookBrowser_TXT a = open();
        ReadMenu_Bar bar = menu(a);
        assertTrue(bar.isShown());
        // a file of one's own has no server id: no shelf entry on the bar
        assertEquals(View.GONE, bar.addBookshelfLayout.getVisibility());
        // The More button drops a popup list, and its bookmark entry must be visible in it.
        click(bar.moreImage);
        assertTrue(popup().isShowing());
        assertTrue(item(popup(), "添加书签").isShown());
        popup().dismiss();
        // The bar's back button leaves the book the same way the back key does, through the
        // keep-on-shelf question.
        click(bar.backImage);
        keepBook(false);
        assertTrue(a.isFinishing());
    }

    @Test
    public void bottomRowPanelsSetBrightnessNightAndTheType() throws Exception {
        Activity_BookBrowser_TXT a = open();
        int day = pageColour(a);
        ReadMenu_Bar bar = menu(a);

        // The brightness entry opens its own panel.
        click(row(bar, 1));
        assertEquals(View.VISIBLE, bar.brightLayout.getVisibility());
        // Thumb progress 20 is expected to become 0.3, both in the stored settings and in the
        // window's screenBrightness.
        drag(bar.brightSeekBar, 20);
        assertEquals(0.3f, settings().mBrightness, 0.001f);
        assertEquals(0.3f, a.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals("跟随系统", ReaderOpenTest.find(bar.sysLightSwitch, TextView.class).getText().toString());
        click(ReaderOpenTest.find(bar.sysLightSwitch, Switch.class));
        assertTrue(settings().mEnableAutoBrightness);
        click(ReaderOpenTest.find(bar.protectEyesSwitch, Switch.class));
        assertTrue(settings().mProtectEyes);

        // The night entry switches the page colour, and its label changes to the text for going
        // back to day. A second tap must bring back exactly the day colour measured before the
        // menu opened.
        click(row(bar, 2));
        idle(1000);
        assertTrue(settings().isNightMode());
        assertEquals(0xFF1C1C1E, pageColour(a));
        assertEquals("日间", ((TextView) view(row(bar, 2), "menu_item_text")).getText().toString());
        click(row(bar, 2));
        idle(1000);
        assertEquals(day, pageColour(a));

        click(row(bar, 3));
        assertEquals(View.VISIBLE, bar.settingLayout.getVisibility());
        // Each press of the plus button raises the size by one, and the panel's number follows the
        // stored value.
        int size = settings().mFontSize;
        click(bar.fontAddView);
        assertEquals(size + 1, settings().mFontSize);
        assertEquals(String.valueOf(size + 1), bar.fontSizeText.getText().toString());
        // Swatches and style buttons are found by their content descriptions, since they carry no
        // ids the test can import.
        click(described(a, "bgcolor_3"));
        assertEquals(0xFFE8D9B5, pageColour(a));
        click(described(a, "horizontal_spacing_2/off"));
        assertEquals("style_publish", settings().mUseStyle);
        click(bar.fontFamilyText);
        assertTrue(a.mFragment.mControl.getWindow(900000001) instanceof WindowReadFontList);
    }

    @Test
    public void nightButtonAfterANightOrDaySwatchTurnsAtTheFirstTap() throws Exception {
        Activity_BookBrowser_TXT a = open();
        int day = pageColour(a);
        ReadMenu_Bar bar = menu(a);
        click(row(bar, 3));
        // A swatch that switches to night must leave the night entry's state in step. The next tap
        // on the entry goes back to day at once, and after a day swatch it goes to night at once.
        click(described(a, "bgcolor_6"));
        idle(1000);
        assertTrue(settings().isNightMode());
        click(row(bar, 2));
        idle(1000);
        assertFalse(settings().isNightMode());
        assertEquals(day, pageColour(a));
        click(described(a, "bgcolor_1"));
        idle(1000);
        click(row(bar, 2));
        idle(1000);
        assertTrue(settings().isNightMode());
        assertEquals("日间", ((TextView) view(row(bar, 2), "menu_item_text")).getText().toString());
    }

    @Test
    public void progressSliderJumpsWithItsReminderAndGoesBackByReset() throws Exception {
        Activity_BookBrowser_TXT a = open();
        ReadMenu_Bar bar = menu(a);
        // After the jump, the reminder shows a percentage matching 4x.xx% and the second chapter's
        // name, and the page moves into chapter two. The reset button is fully opaque once a jump
        // exists, and it returns to the first page.
        drag(bar.jumpSeekBar, 5000);
        assertTrue(bar.jumpRemindLayout.isShown());
        assertTrue(text(a, "read_chap_currJump").matches("4\\d\\.\\d\\d%"));
        assertEquals("第二章 下山", text(a, "read_chap_Name"));
        assertTrue(page(a).contains("这是第二章"));
        assertEquals(1f, bar.resetLayout.getAlpha(), 0f);
        click(bar.resetLayout);
        assertTrue(page(a).startsWith(PAGE1));
    }

    @Test
    public void eachMenuEntryDoesWhatItsLabelSays() throws Exception {
        Activity_BookBrowser_TXT a = open();
        WindowControl windows = a.mFragment.mControl;
        // The catalogue entry opens the chapter list in the controller's window slot. clear()
        // closes it so the next middle tap opens a fresh menu.
        click(row(menu(a), 0));
        assertTrue(windows.getWindow(900000001) instanceof WindowUIChapList);
        windows.clear();

        ReadMenu_Bar bar = menu(a);
        click(row(bar, 3));
        click(bar.flipModeText);
        assertTrue(windows.getWindow(900000001) instanceof WindowReadFlipMode);
        windows.clear();

        bar = menu(a);
        click(row(bar, 3));
        click(bar.moreSettingText);
        // The more-settings button starts the settings activity and must not start auto-scrolling
        // on the way out.
        assertEquals(ActivityReaderSetting.class.getName(), started().getComponent().getClassName());
        assertFalse(a.mFragment.layoutCore.mIsAutoScrolling);

        bar = menu(a);
        click(row(bar, 3));
        // The auto-scroll switch starts scrolling and closes the menu.
        click(ReaderOpenTest.find(bar.autoScrollSwitch, Switch.class));
        assertTrue(a.mFragment.layoutCore.mIsAutoScrolling);
        assertFalse(windows.hasShowMenu());
    }

    @Test
    public void fontWindowFromTheReadingSettingsSetsSizeFamilyLanguageThemeStyleAndDirection() throws Exception {
        Activity_BookBrowser_TXT a = open();
        // Opening the font window closes the reading menu, so the two never show together.
        WindowReadFont font = fontWindow(a);
        assertFalse(a.mFragment.mControl.hasShowMenu());
        int size = settings().mFontSize;
        click(font.fontSizeAdd);
        assertEquals(size + 1, settings().mFontSize);
        click(font.languageButton);
        assertTrue(settings().mLanguage);
        assertTrue(font.languageButton.isSelected());
        click(described(font, "bgcolor_2"));
        assertEquals(0xFFCCE8CF, pageColour(a));
        click(described(font, "horizontal_spacing_3/off"));
        assertEquals("style_web", settings().mUseStyle);
        click(font.layoutToggle);
        assertTrue(settings().mIsVLayout);
        assertTrue(font.layoutToggle.isSelected());
        click(font.gotoFontView);
        assertTrue(a.mFragment.mControl.getWindow(900000001) instanceof WindowReadFontList);
    }

    // ---- rules

    @Test
    public void fontWindowsSecondPageOffersScrollingAndListeningOutsideTheFreeMode() throws Exception {
        Activity_BookBrowser_TXT a = open();
        WindowReadFont font = fontWindow(a);
        // Choosing the scroll mode here stores ReadMode.Scroll, and the TTS entry stays at full
        // opacity in that mode.
        click(described(font, "flip_mode_3"));
        assertEquals(Config_Read.ReadMode.Scroll, settings().mReadMode);
        assertEquals(1f, font.findViewWithTag("TTS").getAlpha(), 0f);
    }

    @Test
    public void fontSizeStopsAtItsBoundsInTheSettingsPanelAndTheFontWindow() throws Exception {
        Activity_BookBrowser_TXT a = open();
        // Both bounds are derived from inches through Util.inToPixel, so they follow the device
        // density. max presses are always enough: from any size s ≥ 0, s + max already reaches
        // max.
        int max = Util.inToPixel(a, 0.42f);
        int min = Util.inToPixel(a, 0.08f) - 5;
        ReadMenu_Bar bar = menu(a);
        click(row(bar, 3));
        for (int i = 0; i < max; i++) {
            // The presses are made back to back, with no idle between them. A single idle
            // afterwards lets the size settle and the boundary toast appear.
            bar.fontAddView.performClick();
        }
        idle(600);
        assertEquals(max, settings().mFontSize);
        assertEquals("字号已是最大", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < max; i++) {
            bar.fontMinusView.performClick();
        }
        idle(600);
        assertEquals(min, settings().mFontSize);
        assertEquals("字号已是最小", ShadowToast.getTextOfLatestToast());
        // The menu is closed before the font window is opened, so its bound is checked from a
        // clean state.
        a.mFragment.mControl.clear();

        WindowReadFont font = fontWindow(a);
        assertEquals(String.valueOf(min), font.fontSizeText.getText().toString());
        // One more minus press at the minimum leaves the size unchanged, just as in the bar's
        // panel.
        click(font.fontSizeMinus);
        assertEquals(min, settings().mFontSize);
        for (int i = 0; i < max; i++) {
            font.fontSizeAdd.performClick();
        }
        idle(600);
        assertEquals(max, settings().mFontSize);
    }

    @Test
    public void backFromTheSettingsScreenPagesTurnAndTheMenuOpens() throws Exception {
        Activity_BookBrowser_TXT a = open();
        ReadMenu_Bar bar = menu(a);
        click(row(bar, 3));
        click(bar.moreSettingText);
        a.mFragment.mControl.clear();
        // The result the settings screen would return is delivered by hand. Page turns by tap and
        // key, and the middle-tap menu, must all work after coming back.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        idle(1000);
        tap(a, 0.9f, 0.5f);
        assertTrue(page(a).contains("这是第一章第4段"));
        key(a, KeyEvent.KEYCODE_VOLUME_UP);
        assertTrue(page(a).startsWith(PAGE1));
        assertTrue(menu(a) != null);
    }

    @Test
    public void aFontOfTheFontsFolderDrawsThePage() throws Exception {
        // The font file is copied into FontManager's folder before the reader opens, so the font
        // list can offer it. The file's base name is the family name that the list shows and the
        // settings store.
        try (InputStream font = getClass().getClassLoader().getResourceAsStream("fonts/NotoSerif-Regular.ttf")) {
            Files.copy(font, new File(FontManager.getInstance().getFontDir(), "衬线.ttf").toPath());
        }
        Activity_BookBrowser_TXT a = open();
        Bitmap before = pageShot(a);
        ReadMenu_Bar bar = menu(a);
        click(row(bar, 3));
        click(bar.fontFamilyText);
        View list = a.mFragment.mControl.getWindow(900000001);
        // Every touchable TextView whose text is the family name is clicked, which selects the
        // copied font.
        for (View row : list.getTouchables()) {
            if (row instanceof TextView && "衬线".contentEquals(((TextView) row).getText())) {
                click(row);
            }
        }
        assertEquals("衬线", settings().mFontFamily);
        assertFalse(before.sameAs(pageShot(a)));
    }

    @Test
    public void fontSizeStepsUpAndDownKeepThePage() throws Exception {
        Activity_BookBrowser_TXT a = open();
        // Seven volume-down presses land inside chapter two, on a page that does not begin with
        // its heading. Six steps up and six down must then return exactly that page, so the reader
        // keeps its place across the re-layouts.
        for (int i = 0; i < 7; i++) {
            key(a, KeyEvent.KEYCODE_VOLUME_DOWN);
        }
        String shown = page(a);
        assertTrue(shown, shown.contains("这是第二章") && !shown.startsWith("第二章"));
        ReadMenu_Bar bar = menu(a);
        click(row(bar, 3));
        for (int i = 0; i < 6; i++) {
            click(bar.fontAddView);
        }
        for (int i = 0; i < 6; i++) {
            click(bar.fontMinusView);
        }
        assertEquals(shown, page(a));
    }

    @Test
    public void progressSliderEndsAreTheBookEnds() throws Exception {
        Activity_BookBrowser_TXT a = open();
        ReadMenu_Bar bar = menu(a);
        // The slider's maximum goes to the last page of the last chapter and shows 100.00%. Zero
        // returns to the first page and shows 0.00%.
        drag(bar.jumpSeekBar, ReaderOpenTest.find(bar.jumpSeekBar, SeekBar.class).getMax());
        assertTrue(a.mFragment.layoutCore.isChapTailPageCur() && !a.mFragment.layoutCore.hasNextChap());
        assertEquals("100.00%", text(a, "read_chap_currJump"));
        drag(bar.jumpSeekBar, 0);
        assertTrue(page(a).startsWith(PAGE1));
        assertEquals("0.00%", text(a, "read_chap_currJump"));
    }

    @Test
    public void turnsStopAtTheFirstAndLastPage() throws Exception {
        Activity_BookBrowser_TXT a = open();
        // A back turn on the first page stays there and shows the first-page toast.
        tap(a, 0.1f, 0.5f);
        assertTrue(page(a).startsWith(PAGE1));
        assertEquals("已经是第一页了", ShadowToast.getTextOfLatestToast());

        ReadMenu_Bar bar = menu(a);
        drag(bar.jumpSeekBar, ReaderOpenTest.find(bar.jumpSeekBar, SeekBar.class).getMax());
        a.mFragment.mControl.clear();
        String last = page(a);
        // A forward turn on the last page stays put and opens the online activity with a URL
        // containing the more-books path.
        tap(a, 0.9f, 0.5f);
        assertEquals(last, page(a));
        Intent end = started();
        assertEquals(ActivityOnline.class.getName(), end.getComponent().getClassName());
        assertTrue(end.getStringExtra("url").contains("/book/more?from=read"));
    }

    @Test
    public void chapterButtonsAreDimAndStopAtTheFirstAndLastChapter() throws Exception {
        Activity_BookBrowser_TXT a = open();
        ReadMenu_Bar bar = menu(a);
        // The previous-chapter button is dimmed to 0.25 in the first chapter and still answers
        // with a toast. The next-chapter button dims the same way in the third and last chapter.
        assertEquals(0.25f, bar.preChapText.getAlpha(), 0f);
        click(bar.preChapText);
        assertEquals("已经是第一章了", ShadowToast.getTextOfLatestToast());
        assertTrue(page(a).startsWith(PAGE1));
        click(bar.nextChapText);
        assertTrue(page(a).startsWith("第二章 下山\n"));
        // a local book fetches no chapter
        assertEquals("已经是第一章了", ShadowToast.getTextOfLatestToast());
        assertEquals(1f, bar.preChapText.getAlpha(), 0f);
        click(bar.nextChapText);
        assertTrue(page(a).startsWith("第三章 入城\n"));
        assertEquals(0.25f, bar.nextChapText.getAlpha(), 0f);
        click(bar.nextChapText);
        assertEquals("已经是最后一章了", ShadowToast.getTextOfLatestToast());
        assertTrue(page(a).startsWith("第三章 入城\n"));
        click(bar.preChapText);
        assertTrue(page(a).startsWith("第二章 下山\n"));
    }

    @Test
    public void menuTableGivesEachActionOneIdAndTheMenusSendThem() throws Exception {
        Set<Integer> menuIds = new HashSet<>();
        Set<Integer> itemIds = new HashSet<>();
        // Set.add returns false for a repeated value, so a duplicate id fails with the name of the
        // field that repeats it.
        for (Field f : IMenu.class.getFields()) {
            if (Modifier.isStatic(f.getModifiers()) && f.getName().startsWith("MENU_") && f.getType() == int.class) {
                assertTrue(f.getName(), menuIds.add(f.getInt(null)));
            } else if (f.getName().startsWith("ITEM_")) {
                assertTrue(f.getName(), itemIds.add(f.getInt(null)));
            }
        }
        Activity_BookBrowser_TXT a = open();
        ReadMenu_Bar bar = menu(a);
        // Each bar button carries its action id as its tag. The gift button's tag must differ from
        // the reading-settings id.
        assertEquals(IMenu.MENU_BACK, bar.backImage.getTag());
        assertEquals(IMenu.MENU_MORE, bar.moreImage.getTag());
        assertEquals(IMenu.MENU_ADD_SHELF, bar.addBookshelfLayout.getTag());
        assertEquals(IMenu.MENU_GIFT, bar.giftImage.getTag());
        assertNotEquals(IMenu.MENU_READ_SETTINGS, bar.giftImage.getTag());
        // The bottom row's entries carry MenuItem tags whose ids follow the order catalogue,
        // brightness, night, setting.
        int[] row = {IMenu.ITEM_CATALOG, IMenu.ITEM_BRIGHT, IMenu.ITEM_NIGHT, IMenu.ITEM_SETTING};
        for (int i = 0; i < row.length; i++) {
            assertEquals(row[i], ((MenuItem) row(bar, i).getTag()).mId);
        }
    }
}
