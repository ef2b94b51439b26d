/*
 * Tests footnotes, the dictionary shown for a selection, listening and a custom page background by
 * opening the text reader on temporary book files with native graphics. The helpers act as a user
 * would: taps and long presses are dispatched as touch events, and the paused main looper is then
 * advanced by fixed times so delayed work runs. Views are found by class, tag or text by walking
 * the decor view tree, and text lines are found in a rendered bitmap of the page. `freshReader`
 * clears static state before each test: the settings singleton, the permission helper's last click
 * and the quick-click guard.
 */
package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.stub.BookListServer;
import com.torbedor.net.HttpChannel;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.local.ui.ActivityLocalImage;
import com.torbedor.iReader.online.ui.booklist.BookListTestBase;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.HighLine.TaggingLayout;
import com.torbedor.iReader.read.HighLine.TaggingView;
import com.torbedor.iReader.read.HighLine.TaggingViewExtended;
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme;
import com.torbedor.iReader.ui.window.WindowReadHighlight;
import com.torbedor.iReader.ui.window.WindowReadTTS;
import com.torbedor.iReader.ui.window.WindowSite;
import com.torbedor.iReader.ui.window.WindowTTSVoice;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import fd.ViewStyleHelper;
import rc.ReadPermissionHelper;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Footnotes, the dictionary of the selection, listening and the custom background of the reader. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderListenTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void freshReader() throws Exception {
        // The background test writes a picture under the external storage directory, so storage is
        // reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the settings are read once per process, the panel's quick-tap guard kept: each test starts anew
        Field settings = ConfigMgr.class.getDeclaredField("sInstance");
        settings.setAccessible(true);
        settings.set(null, null);
        Field lastClick = ReadPermissionHelper.class.getDeclaredField("sLastClick");
        lastClick.setAccessible(true);
        // A last click of -1000 puts the previous click 1000 ms before clock zero, so a test's
        // first click is never measured against an earlier test's click.
        lastClick.setLong(null, -1000);
        Util.inQuickClick(0);
        SPHelperTemp.getInstance().setBoolean("guideNew12", true);
    }

    private Activity_BookBrowser_TXT reader(File book) {
        return ReaderOpenTest.open(new Intent(RuntimeEnvironment.getApplication(), Activity_BookBrowser_TXT.class)
                .putExtra(Activity_BookBrowser_TXT.KEY_BOOK_PATH, book.getPath()));
    }

    private File book(String text) throws Exception {
        // `TemporaryFolder.newFile` throws if the file already exists, so `book` can be called
        // only once per test.
        File file = tmp.newFile("书.txt");
        Files.write(file.toPath(), text.getBytes(UTF_8));
        return file;
    }

    static void idle(long ms) {
        // `idleFor` advances the main looper's clock and runs every posted or delayed task that
        // falls due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void touch(View view, float x, float y, long hold) {
        // Down and up share the same down time `t`. Holding between them lets time-based gestures
        // fire: 800 ms in `select` makes a long press, while 50 ms in `tap` is a plain tap. The
        // 600 ms afterwards lets popups appear.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(hold);
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle(600);
    }

    static void tap(View view, float x, float y) {
        touch(view, x, y, 50);
    }

    static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    static <T extends View> T find(Activity activity, Class<T> type) {
        return ReaderOpenTest.find(screen(activity), type);
    }

    static List<View> views(View view) {
        // The list is depth-first with each parent before its children and includes the root, so
        // `withTag` and `withText` return the first match in that order, or null.
        List<View> all = new ArrayList<>();
        all.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.addAll(views(((ViewGroup) view).getChildAt(i)));
        }
        return all;
    }

    static View withTag(View root, Object tag) {
        for (View view : views(root)) {
            if (tag.equals(view.getTag())) {
                return view;
            }
        }
        return null;
    }

    static TextView withText(View root, String text) {
        for (View view : views(root)) {
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                return (TextView) view;
            }
        }
        return null;
    }

    static Bitmap picture(View view) {
        // The view must already be laid out, because `Bitmap.createBitmap` throws when the width
        // or height is 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The lines of ink on the view, top to bottom (the info bars too): {their middle y, their first ink x}. */
    static List<int[]> lines(View view) {
        // A row has ink when any pixel differs from that row's leftmost pixel. Each run of inked
        // rows becomes one line with its middle y and its smallest first-ink x. For example, ink
        // in rows 10 to 19 and a blank row 20 give y = (10 + 20) / 2 = 15.
        Bitmap page = picture(view);
        List<int[]> lines = new ArrayList<>();
        int top = -1;
        int left = Integer.MAX_VALUE;
        // `y` runs one past the last row, where the inner loop is skipped, so a line that reaches
        // the bottom edge is still closed.
        for (int y = 0; y <= page.getHeight(); y++) {
            int ink = -1;
            for (int x = 0; y < page.getHeight() && x < page.getWidth() && ink < 0; x++) {
                // The inner loop stops at the first differing pixel, so `ink` holds that x, or -1
                // for a blank row.
                ink = page.getPixel(x, y) != page.getPixel(0, y) ? x : -1;
            }
            if (ink >= 0) {
                top = top < 0 ? y : top;
                left = Math.min(left, ink);
            } else if (top >= 0) {
                lines.add(new int[]{(top + y) / 2, left});
                top = -1;
                left = Integer.MAX_VALUE;
            }
        }
        return lines;
    }

    /** The menu's listen item (a tap in the middle of the page brings the menu). */
    private static WindowReadTTS openListening(Activity_BookBrowser_TXT reader) {
        // A tap in the middle of the page opens the menu; the view tagged 9 is clicked, and after
        // 600 ms the panel is looked up by class.
        View page = find(reader, BookView.class);
        tap(screen(reader), page.getWidth() / 2f, page.getHeight() / 2f);
        withTag(screen(reader), 9).performClick();
        idle(600);
        return find(reader, WindowReadTTS.class);
    }

    /** The selection's popup for a word (the only text of its line). */
    private static WindowReadHighlight select(Activity_BookBrowser_TXT reader, int line) {
        View page = find(reader, BookView.class);
        // The long press lands 3 px to the right of the line's first ink, at its vertical middle,
        // which puts it on the first character of that line.
        int[] word = lines(page).get(line);
        touch(page, word[1] + 3, word[0], 800);
        idle(600);
        return find(reader, WindowReadHighlight.class);
    }

    @Test
    public void noteMarksShowTheirFootnotes() throws Exception {
        // 300 "[1]" marks after the heading fill the first page with marks, and the note text
        // follows them.
        StringBuilder text = new StringBuilder("第一章 山中\n注");
        for (int i = 0; i < 300; i++) {
            text.append("[1]");
        }
        text.append("\n[1] 书箱：装书的箱子。\n第二章 下山\n注");
        for (int i = 0; i < 300; i++) {
            text.append("[2]");
        }
        text.append("\n[2] <b>松风</b>：松林间的风。\n");
        Activity_BookBrowser_TXT reader = reader(book(text.toString()));
        View page = find(reader, BookView.class);
        // the page below the heading is all marks
        List<int[]> lines = lines(page);
        // The fourth inked line of the page falls among the marks, and tapping its middle opens
        // that note's text in a TaggingLayout inside WindowSite.
        tap(page, page.getWidth() / 2f, lines.get(3)[0]);
        TaggingView note = find(reader, TaggingView.class);
        assertEquals("书箱：装书的箱子。", note.text);
        assertTrue(find(reader, WindowSite.class).getChildAt(0) instanceof TaggingLayout);

        // Page turns repeat until the page starts with the second chapter, whose note text
        // contains HTML.
        while (!ReaderOpenTest.pageText(reader).startsWith("第二章")) {
            tap(page, page.getWidth() - 5, 5);
        }
        tap(page, page.getWidth() / 2f, lines(page).get(3)[0]);
        // an HTML note loads (unseen), then shows in its bubble at the size its page reports
        TaggingViewExtended html = find(reader, TaggingViewExtended.class);
        assertTrue(html.html.contains("<body><b>松风</b>：松林间的风。</body>"));
        Object bridge = shadowOf(html).getJavascriptInterface("HTMLOUT");
        // The "HTMLOUT" JavaScript interface is called here as the note page's script would call
        // it, reporting a size of 120 by 30. Only after that call is the view placed in
        // WindowSite.
        bridge.getClass().getMethod("adjustContentRealWidth", double.class, double.class).invoke(bridge, 120.0, 30.0);
        idle(100);
        assertTrue(views(find(reader, WindowSite.class)).contains(html));
    }

    @Test
    public void aSelectedWordShowsItsDictionaryEntryAndItsEncyclopediaPageUnlessTheSwitchIsOff() throws Exception {
        BookListServer server = BookListServer.start(0);
        try {
            // Writing the server port to the preferences with `commit()` saves it synchronously,
            // so the reader's dictionary and web requests already go to the stub server.
            RuntimeEnvironment.getApplication().getSharedPreferences(URL.PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .putInt(URL.KEY_SERVER_PORT, server.getPort()).commit();
            Activity_BookBrowser_TXT reader = reader(book("第一章 山中\n山\n山\n"));
            WindowReadHighlight popup = select(reader, 2);
            assertEquals("山", ((TextView) popup.findViewById(R.id.dict_title)).getText().toString());
            assertNotNull(withText(popup, "[shān] "));
            assertNotNull(withText(popup, "地面上由土石构成的高耸的部分\n高山\n形状像山的东西\n冰山"));
            // Each of the two buttons starts a web activity for result; fetching its "url" shows
            // the same entry that the popup shows.
            popup.findViewById(R.id.tex_read_highlight_baike).performClick();
            String url = shadowOf(reader).getNextStartedActivityForResult().intent.getStringExtra("url");
            assertTrue(new String(HttpChannel.fetch(url, null), "UTF-8").contains("[shān] 地面上由土石构成的高耸的部分"));
            popup.findViewById(R.id.dict_baidu).performClick();
            url = shadowOf(reader).getNextStartedActivityForResult().intent.getStringExtra("url");
            assertTrue(new String(HttpChannel.fetch(url, null), "UTF-8").contains("[shān] 地面上由土石构成的高耸的部分"));

            // The tap at (5, 5) ends the first selection. With "dictionarySwitch" off, the next
            // popup has no pronunciation line.
            tap(find(reader, BookView.class), 5, 5);
            SPHelperTemp.getInstance().setBoolean("dictionarySwitch", false);
            assertNull(withText(select(reader, 3), "[shān] "));
        } finally {
            server.stop();
        }
    }

    @Test
    public void listenItemOpensThePanelWhosePlayReadsThePagesOn() throws Exception {
        Activity_BookBrowser_TXT reader = reader(ReaderOpenTest.book(tmp.getRoot()));
        WindowReadTTS panel = openListening(reader);
        // voices
        panel.moreVoiceText.performClick();
        idle(600);
        // Choosing a voice in WindowTTSVoice puts its name on the panel, and a tap at the page
        // corner closes the voice list.
        withText(find(reader, WindowTTSVoice.class), "本地男声").performClick();
        assertEquals("本地男声", panel.machineVoiceText.getText().toString());
        tap(screen(reader), 5, 5);
        assertNull(find(reader, WindowTTSVoice.class));
        // speed: its words read on the panel, fastest
        int slow = withText(panel.speedSeekBar, "慢").getCurrentTextColor();
        // The "slow" label's luminance must differ from the background's by more than 0.3, so it
        // stays readable on the panel.
        assertTrue(Math.abs(Color.luminance(slow) - Color.luminance(ViewStyleHelper.getBackgroundColor())) > 0.3f);
        SeekBar speed = ReaderOpenTest.find(panel.speedSeekBar, SeekBar.class);
        speed.setProgress(speed.getMax());
        // `setProgress` alone changes nothing saved; the listener's `onStopTrackingTouch`, as at
        // the end of a drag, stores speed 100 in the settings.
        shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);
        assertEquals(100, ConfigMgr.getInstance().getReadConfig().mTTSSpeed);
        // play: the speech engine reads the page, then the next one
        String first = ReaderOpenTest.pageText(reader);
        idle(600);
        // The voice text starts playback in TTS mode, and 12 s later reading has moved on to
        // another page.
        panel.machineVoiceText.performClick();
        assertTrue(ReadPermissionHelper.isTtsMode());
        idle(12000);
        String second = ReaderOpenTest.pageText(reader);
        assertNotEquals(first, second);
        // the panel again: reading pauses while it shows, and goes on once it is closed
        tap(screen(reader), 5, 5);
        assertNull(find(reader, WindowReadTTS.class));
        // While the panel shows, the page stays the same for 12 s; once it is closed, reading goes
        // on to the next page.
        panel = openListening(reader);
        idle(12000);
        assertEquals(second, ReaderOpenTest.pageText(reader));
        tap(screen(reader), 5, 5);
        idle(12000);
        assertNotEquals(second, ReaderOpenTest.pageText(reader));
        // exit
        panel = openListening(reader);
        idle(600);
        // Exit closes the panel and ends TTS mode, after which the page no longer changes.
        panel.exitLayout.performClick();
        idle(600);
        assertNull(find(reader, WindowReadTTS.class));
        assertFalse(ReadPermissionHelper.isTtsMode());
        String last = ReaderOpenTest.pageText(reader);
        idle(12000);
        assertEquals(last, ReaderOpenTest.pageText(reader));
    }

    @Test
    public void ownPictureBecomesThePagesBackground() throws Exception {
        // A 40 by 60 red PNG is written under Pictures so the image picker lists exactly one
        // picture.
        File picture = new File(Environment.getExternalStorageDirectory(), "Pictures/red.png");
        picture.getParentFile().mkdirs();
        Bitmap red = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity_BookBrowser_TXT reader = reader(ReaderOpenTest.book(tmp.getRoot()));
        // the settings' theme row: its last entry is the reader's own theme
        BookBrowserFragment.showReadSettings(reader.mFragment);
        idle(600);
        reader.findViewById(R.id.read_Theme_more_cb).performClick();
        idle(600);
        withText(find(reader, WindowCustomBackgroundTheme.class), "本地图片").performClick();
        idle(600);
        ShadowActivity.IntentForResult pick = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(ActivityLocalImage.class.getName(), pick.intent.getComponent().getClassName());

        // The picker is built from the very intent the reader started. Its button picks the
        // picture and finishes the picker, and the reader then receives the picker's own result
        // code and intent.
        ActivityLocalImage picker = Robolectric.buildActivity(ActivityLocalImage.class, pick.intent).setup().get();
        BookListTestBase.until(() -> picker.adapter.getCount() == 1);
        picker.adapter.getView(0, null, picker.listView).findViewById(R.id.defualt_compoundButton).performClick();
        idle(100);
        assertTrue(picker.isFinishing());
        shadowOf(reader).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle(600);
        // A pixel near the page's corner is red once the picture is drawn as the background.
        assertEquals(Color.RED, picture(find(reader, BookView.class)).getPixel(2, 2));
    }

    @Test
    public void sleepTimerStepsThroughItsTimesAndEndsTheListening() throws Exception {
        // 300 long paragraphs give enough pages to keep reading aloud for more than 15 minutes.
        StringBuilder text = new StringBuilder("第一章 长夜\n");
        for (int i = 0; i < 300; i++) {
            text.append("这是第").append(i).append("段，夜很长，书也很长，读书的人慢慢地读着。\n");
        }
        Activity_BookBrowser_TXT reader = reader(book(text.toString()));
        WindowReadTTS panel = openListening(reader);
        List<String> steps = new ArrayList<>();
        // Six taps step through 15:00, 30:00, 1:00:00, 1:30:00, then "定时" with the timer off, then
        // back to 15:00.
        for (int i = 0; i < 6; i++) {
            idle(600);
            panel.timeoutLayout.performClick();
            steps.add(panel.timeoutText.getText().toString());
        }
        assertEquals("[15:00, 30:00, 1:00:00, 1:30:00, 定时, 15:00]", steps.toString());
        idle(600);
        panel.machineVoiceText.performClick();
        // With the 15:00 timer set, reading is still on after 14 minutes; one minute later it has
        // stopped and the panel is closed.
        idle(14 * 60000);
        assertTrue(ReadPermissionHelper.isTtsMode());
        idle(60000);
        assertFalse(ReadPermissionHelper.isTtsMode());
        assertNull(find(reader, WindowReadTTS.class));
    }
}
