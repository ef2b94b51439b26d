/*
 * Loading flattens the comic into one list of page paths, with mChapterStarts holding the index of
 * each chapter's first page and mChapterNames its title at the same position; mIndex, the current
 * page, is what every later step reads. Page taps go through turnTo, while the catalog, seek bar
 * and chapter buttons go through jumpChapter; both set mIndex and call showPage, which draws the
 * page or scrolls the list to it and reloads that page's bullet comments. Scrolling the list sets
 * mIndex directly and only reloads the comments. The menu is built anew on each opening, as the
 * landscape or portrait kind, so updateMenu, switchNight and the comment toggle check which kind
 * is open before touching it. onCreate needs load to fill the page list before any view is found,
 * and an empty comic finishes at once.
 */
package com.torbedor.iReader.cartoon.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.cartoon.danmu.model.Danmu;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorView;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.IWindowMenu;
import com.torbedor.iReader.ui.window.ListenerMenuBar;
import com.torbedor.iReader.ui.window.WindowCartoonMenu;
import com.torbedor.iReader.ui.window.WindowCartoonPageStyle;
import com.torbedor.iReader.ui.window.WindowCartoonRead;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.net.HttpChannel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import http.HttpEvent;
import http.HttpEventListener;
import zc.ReadMenuPopup;

/**
 * The comic reader. A comic is a folder of pictures or a zip of them (extra "BookPath"); its folders are its
 * chapters, pictures and chapters in name order. Pages turn sideways (a tap on the left or right third) or
 * scroll down, as the page-style setting says; a tap in the middle opens the reading menu (WindowCartoonRead,
 * in landscape the one-row WindowCartoonMenu). While bullet comments are on, the page's comments from the
 * server show over it and the editor at the bottom sends one.
 */
public class ActivityCartoon extends ActivityBase implements ListenerMenuBar, IWindowMenu, ListenerSeek,
        ListenerSeekBtnClick, View.OnClickListener {
    /**
     * The intent extra naming the folder or zip to open; its file name without extension becomes
     * the book id.
     */
    public static final String EXTRA_PATH = "BookPath";
    /**
     * The reading menu takes the window control's own menu id, so both menu kinds share one slot
     * and one dismiss.
     */
    public static final int WINDOW_MENU = WindowControl.MENU_ID;
    /**
     * The page-style window's id; a tap on the page or the back key closes it along with the menu.
     */
    public static final int WINDOW_PAGE_STYLE = 900000001;
    /**
     * The length limit handed to the comment editor.
     */
    private static final int DANMU_MAX_LENGTH = 30;

    private String mPath;
    private String mBookId;
    /**
     * Set only when the comic is a zip; the page strings are then entry names read through it, and
     * onDestroy closes it.
     */
    private ZipFile mZip;
    /**
     * Every page in reading order, chapter after chapter.
     */
    private final List<String> mPages = new ArrayList<String>();
    /**
     * The index in mPages of each chapter's first page, strictly ascending because each chapter
     * holds at least one page.
     */
    private final List<Integer> mChapterStarts = new ArrayList<Integer>();
    private final List<String> mChapterNames = new ArrayList<String>();
    /**
     * The current page, an index into mPages; it is also the page number sent with comment
     * requests.
     */
    private int mIndex;
    /** The chapter read before the seek bar was dragged, -1 when it wasn't. */
    private int mSeekFrom = -1;

    /**
     * Shows one page at a time in sideways mode.
     */
    private ImageView mPageView;
    /**
     * Shows all pages one under another in scrolling mode.
     */
    private ListView mListView;
    private View mNightView;
    private LinearLayout mDanmuLayer;
    private TextView mDanmuSend;
    private ZyEditorView mEditor;
    /**
     * The running comment request, cancelled when a new page's request starts and when the screen
     * goes.
     */
    private HttpChannel mDanmuHttp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cartoon_read);
        mPath = getIntent().getStringExtra(EXTRA_PATH);
        try {
            // A missing extra gives the path "null", which is neither folder nor file, so no pages
            // load and the screen closes below.
            load(new File(String.valueOf(mPath)));
        } catch (IOException e) {
            // A zip that can't be opened leaves the page list empty, which the check below
            // handles.
            LOG.e(e);
        }
        // Finishing here skips all view setup, so everything after may assume at least one page
        // and non-null views.
        if (mPages.isEmpty()) {
            APP.showToast(R.string.cartoon_no_pages);
            finish();
            return;
        }
        mPageView = (ImageView) findViewById(R.id.cartoon_page);
        mListView = (ListView) findViewById(R.id.cartoon_list);
        mNightView = findViewById(R.id.cartoon_night);
        mDanmuLayer = (LinearLayout) findViewById(R.id.cartoon_danmu);
        mDanmuSend = (TextView) findViewById(R.id.cartoon_danmu_send);
        mEditor = (ZyEditorView) findViewById(R.id.cartoon_editor);
        // Only the finger's lift counts as a tap; returning true for the down event is what lets
        // the up event arrive here.
        mPageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    tap(event.getX());
                }
                return true;
            }
        });
        mListView.setAdapter(new PageAdapter());
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on a list page counts as one in the middle, so in scrolling mode it only
                // opens or closes the menu.
                tap(mListView.getWidth() / 2f);
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // the last page can't scroll up to the top: at the end of the comic it is the current one
                int index = visibleItemCount > 0 && !view.canScrollVertically(1) ? totalItemCount - 1 : firstVisibleItem;
                // Only a change of page reloads comments, so scrolling within one page doesn't
                // restart the request; the list isn't moved here, so no scroll loop arises.
                if (visibleItemCount > 0 && index != mIndex) {
                    mIndex = index;
                    loadDanmu();
                }
            }
        });
        mDanmuSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The send button only opens the editor; its submit sends the text.
                mEditor.setVisibility(View.VISIBLE);
            }
        });
        mEditor.initControlBar(3, DANMU_MAX_LENGTH, new ZyEditorHelper.IInteractListener() {
            @Override
            public void submit(ZyEditorView view, String text) {
                sendDanmu(text);
            }

            // a bullet comment takes neither pictures nor books
            @Override
            public void insertImg(ZyEditorView view) {
            }

            @Override
            public void insertBook(ZyEditorView view, ArrayList<Integer> bookIds) {
            }
        });
        mEditor.initBEvent(mBookId, mBookId, 3);
        // mIndex is still 0, so the comic opens at its first page with the views set for the saved
        // page mode.
        applyNight();
        applyPageMode();
    }

    /** Reads the comic's pictures (folder paths or zip entry names) by chapter. */
    private void load(File file) throws IOException {
        // A sorted map, so chapters come out in name order; pictures at the top level go under the
        // empty name, which sorts first.
        Map<String, TreeSet<String>> chapters = new TreeMap<String, TreeSet<String>>();
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles gives null for an unreadable folder; the empty array turns that into no
            // entries.
            for (File child : children == null ? new File[0] : children) {
                // Only one level down: a sub-folder's pictures form a chapter named after it, and
                // deeper folders fail the picture match.
                File[] pages = child.isDirectory() ? child.listFiles() : new File[]{child};
                for (File page : pages == null ? new File[0] : pages) {
                    addPage(chapters, child.isDirectory() ? child.getName() : "", page.getPath());
                }
            }
        } else if (file.isFile()) {
            // The zip stays open, since pages are decoded from it when they show.
            mZip = new ZipFile(file);
            for (Enumeration<? extends ZipEntry> entries = mZip.entries(); entries.hasMoreElements(); ) {
                String name = entries.nextElement().getName();
                // The chapter is the entry's folder part, e.g. "vol1/ch2/01.jpg" goes under
                // "vol1/ch2" and "01.jpg" under ""; folder entries end in '/' and fail the picture
                // match.
                addPage(chapters, name.lastIndexOf('/') < 0 ? "" : name.substring(0, name.lastIndexOf('/')), name);
            }
        }
        // Drops the last extension, e.g. "comic.zip" gives "comic"; it names the book on the
        // server and titles a chapter of loose pictures.
        mBookId = file.getName().replaceFirst("\\.[^.]*$", "");
        for (Map.Entry<String, TreeSet<String>> chapter : chapters.entrySet()) {
            // Recorded before the chapter's pages are added, so it is the index of that chapter's
            // first page.
            mChapterStarts.add(mPages.size());
            // Only the last folder of the chapter key is shown, e.g. "vol1/ch2" is titled "ch2".
            String name = chapter.getKey().substring(chapter.getKey().lastIndexOf('/') + 1);
            mChapterNames.add(name.isEmpty() ? mBookId : name);
            mPages.addAll(chapter.getValue());
        }
    }

    private static void addPage(Map<String, TreeSet<String>> chapters, String chapter, String page) {
        // The match is on the lower-cased path's end, so "P01.JPG" counts; a chapter is made only
        // once it has a picture.
        if (page.toLowerCase().matches(".*\\.(png|jpe?g|webp|gif|bmp)")) {
            if (!chapters.containsKey(chapter)) {
                chapters.put(chapter, new TreeSet<String>());
            }
            // TreeSet keeps plain string order and drops duplicates, so "10.jpg" comes before
            // "2.jpg".
            chapters.get(chapter).add(page);
        }
    }

    /** The page's picture, halved in size while it stays at least as wide as the screen. */
    private Bitmap decode(String page) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The bounds-only pass reads the size without the pixels.
            decode(page, options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // E.g. a 1600-wide page on a 720-wide screen: 1600/2 = 800 ≥ 720 gives 2, 1600/4 = 400
            // < 720 stops, so it decodes 800 wide.
            while (options.outWidth / (options.inSampleSize * 2) >= getResources().getDisplayMetrics().widthPixels) {
                options.inSampleSize *= 2;
            }
            return decode(page, options);
        } catch (IOException e) {
            // The page then shows empty instead of closing the reader.
            LOG.e(e);
            return null;
        }
    }

    private Bitmap decode(String page, BitmapFactory.Options options) throws IOException {
        // A fresh stream for each pass, since the bounds pass has already read the first one.
        InputStream in = mZip == null ? new FileInputStream(page) : mZip.getInputStream(mZip.getEntry(page));
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private class PageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mPages.size();
        }

        @Override
        public Object getItem(int position) {
            return mPages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and each showing decodes its page again; nothing is kept.
            ImageView page = convertView == null ? new ImageView(ActivityCartoon.this) : (ImageView) convertView;
            // Lets the row's height follow the picture's proportions.
            page.setAdjustViewBounds(true);
            page.setImageBitmap(decode(mPages.get(position)));
            return page;
        }
    }

    /** A tap at x: the menus close, else the side thirds turn the page and the middle opens the menu. */
    private void tap(float x) {
        // An open window takes the tap first, so a page never turns while a menu or the style
        // window is up.
        if (mControl.isShowing(WINDOW_MENU) || mControl.isShowing(WINDOW_PAGE_STYLE)) {
            closeWindows();
        } else if (ConfigMgr.getInstance().getReadConfig().mCartoonPageHorizontal && x < mPageView.getWidth() / 3f) {
            turnTo(mIndex - 1);
        } else if (ConfigMgr.getInstance().getReadConfig().mCartoonPageHorizontal && x > mPageView.getWidth() * 2 / 3f) {
            turnTo(mIndex + 1);
        } else {
            showMenu();
        }
    }

    private void turnTo(int index) {
        // Steps past either end do nothing, so the first and last pages stay put.
        if (index >= 0 && index < mPages.size()) {
            mIndex = index;
            showPage();
        }
    }

    private void showPage() {
        if (ConfigMgr.getInstance().getReadConfig().mCartoonPageHorizontal) {
            mPageView.setImageBitmap(decode(mPages.get(mIndex)));
        } else {
            // Scrolling mode moves the list to the page instead of decoding it here; the adapter
            // draws it.
            mListView.setSelection(mIndex);
        }
        loadDanmu();
    }

    private void applyPageMode() {
        boolean horizontal = ConfigMgr.getInstance().getReadConfig().mCartoonPageHorizontal;
        mPageView.setVisibility(horizontal ? View.VISIBLE : View.GONE);
        mListView.setVisibility(horizontal ? View.GONE : View.VISIBLE);
        // Shows the current page in the new mode, so switching keeps the reader's place.
        showPage();
    }

    private void applyNight() {
        mNightView.setVisibility(ConfigMgr.getInstance().getGeneralConfig().mEnableNight ? View.VISIBLE : View.GONE);
    }

    /**
     * Walks the chapter starts until the next lies past index, e.g. starts 0, 12, 30 give chapter
     * 1 for index 15 and also for 12, as a chapter holds its first page.
     */
    private int chapterOf(int index) {
        int chapter = 0;
        while (chapter + 1 < mChapterStarts.size() && mChapterStarts.get(chapter + 1) <= index) {
            chapter++;
        }
        return chapter;
    }

    private void jumpChapter(int chapter) {
        // An index outside the chapters does nothing, so the step buttons at either end are
        // harmless.
        if (chapter >= 0 && chapter < mChapterStarts.size()) {
            mIndex = mChapterStarts.get(chapter);
            showPage();
            // With no menu open, updateMenu does nothing.
            updateMenu(chapter, false);
        }
    }

    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private void showMenu() {
        int chapter = chapterOf(mIndex);
        // The highest chapter index; the chapters after the current one are last minus chapter.
        int last = mChapterStarts.size() - 1;
        boolean night = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        // A book row under the path means it is on the shelf already, so adding isn't offered.
        boolean onShelf = DBAdapter.getInstance().queryBookUrl(mPath) != null;
        ArrayList<MenuItem> items = new ArrayList<MenuItem>();
        // Ids 1, 4, 14 and 15 are the cases onClickItem handles.
        items.add(new MenuItem(getString(R.string.cartoon_catalog), R.drawable.menu_catalog_icon, 1));
        items.add(new MenuItem(getString(R.string.cartoon_setting), R.drawable.menu_setting_icon, 4));
        items.add(new MenuItem(getString(R.string.menu_setting_read_mode_night), R.drawable.menu_night_icon, 14));
        items.add(new MenuItem(getString(R.string.cartoon_danmu), R.drawable.menu_danmu_open, 15));
        // A fresh menu starts with no drag to return from.
        mSeekFrom = -1;
        // Built anew on each opening, so turning the device changes which kind appears.
        if (isLandscape()) {
            WindowCartoonMenu menu = new WindowCartoonMenu(this);
            menu.setMenus(items);
            menu.setCol(items.size());
            menu.initWindowReadProgress(last, 0, chapter, 1);
            menu.cataPointCount = last - chapter;
            menu.isNightMode = night;
            menu.setOnClickListener(this);
            menu.setListenerSeek(this);
            menu.seekBtnClickListener = this;
            menu.setListenerMenuBar(this);
            menu.setIWindowMenu(this);
            // no comic forum here: its button and count are made for the menu but not shown
            menu.clearButton = new ImageView(this);
            menu.bbsPointCountView = new TextView(this);
            // The add-to-shelf button starts hidden; setAddBkVisible is called below only for a
            // comic not on the shelf.
            menu.addBookmarkView = new ImageView(this);
            menu.addBookmarkView.setImageResource(R.drawable.menu_add_to_bookshelf);
            menu.addBookmarkView.setVisibility(View.GONE);
            mControl.show(WINDOW_MENU, menu);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // 60 dp below the menu's head, aligned right.
            params.topMargin = Util.dipToPixel2(60) + getResources().getDimensionPixelSize(R.dimen.window_menu_head_height);
            menu.addView(menu.addBookmarkView, params);
            if (!onShelf) {
                menu.setAddBkVisible();
            }
            // Zero, as a local comic has nothing to download.
            menu.changeDownloadNum(0);
        } else {
            WindowCartoonRead menu = new WindowCartoonRead(this, mBookId, false);
            menu.setMenus(items);
            menu.setCol(items.size());
            menu.initWindowReadProgress(last, 0, chapter, 1);
            menu.cataPointCount = last - chapter;
            menu.setNightCheck(night);
            menu.setAddBkVisible(!onShelf);
            menu.setOnClickListener(this);
            menu.setListenerSeek(this);
            menu.seekBtnListener = this;
            menu.setListenerMenuBar(this);
            menu.setIWindowMenu(this);
            mControl.show(WINDOW_MENU, menu);
            menu.changeDownloadNum(0);
        }
        // Runs after the menu is shown, because updateMenu finds it through the window control.
        updateMenu(chapter, false);
    }

    /** Shows the chapter in the open menu: name, number, seek bar and (remind) the jump reminder. */
    private void updateMenu(int chapter, boolean remind) {
        // Works on whichever kind of menu is open; with none, nothing happens.
        AbsWindow window = mControl.getWindow(WINDOW_MENU);
        if (window instanceof WindowCartoonRead) {
            WindowCartoonRead menu = (WindowCartoonRead) window;
            menu.setChapName(mChapterNames.get(chapter));
            // A 1-based chapter number and the chapter count, e.g. index 2 of 10 chapters gives 3
            // and 10.
            menu.setPagePercent(chapter + 1, mChapterStarts.size());
            // While dragging, only the reminder shows and the bar is left where the finger put it.
            if (remind) {
                menu.setRemindVisible(View.VISIBLE);
            } else {
                menu.setProgress(chapter);
            }
        } else if (window instanceof WindowCartoonMenu) {
            WindowCartoonMenu menu = (WindowCartoonMenu) window;
            menu.setChapName(mChapterNames.get(chapter));
            menu.setPagePercent(chapter + 1, mChapterStarts.size());
            if (remind) {
                menu.setRemindVisible(View.VISIBLE);
            } else {
                menu.setProgress(chapter);
            }
        }
    }

    private boolean closeWindows() {
        // Reports whether anything was open, so back and taps know whether they were used up.
        boolean open = mControl.isShowing(WINDOW_MENU) || mControl.isShowing(WINDOW_PAGE_STYLE);
        mControl.dissmiss(WINDOW_MENU);
        mControl.dissmiss(WINDOW_PAGE_STYLE);
        return open;
    }

    @Override
    public void onMenuBar(int windowFlag, int menuId, int x, int y) {
        // 35 forum and 38 gift have nothing to do for a comic on this device
        if (menuId == 33) {
            // Leaves the reader.
            finish();
        } else if (menuId == 34) {
            // a local comic is all here
            APP.showToast(R.string.cartoon_nothing_to_download);
        } else if (menuId == 36) {
            ReadMenuPopup popup = new ReadMenuPopup(null);
            if (mControl.getWindow(WINDOW_MENU) instanceof WindowCartoonRead) {
                // the menu's close dismisses it
                ((WindowCartoonRead) mControl.getWindow(WINDOW_MENU)).menuPopup = popup;
            }
            // The popup is told whether the comic is on the shelf.
            popup.showForCartoon(this, this, windowFlag, y, DBAdapter.getInstance().queryBookUrl(mPath) != null);
        } else if (menuId == 18) {
            // Shelves the comic by its path; the add buttons are hidden at once so it isn't
            // offered twice.
            DBAdapter.getInstance().insertBook(mPath, 0, mPath);
            APP.showToast(R.string.add_bookshelf_succ);
            AbsWindow window = mControl.getWindow(WINDOW_MENU);
            if (window instanceof WindowCartoonMenu) {
                ((WindowCartoonMenu) window).addBookmarkView.setVisibility(View.GONE);
            } else if (window instanceof WindowCartoonRead && ((WindowCartoonRead) window).addBookshelfImage != null) {
                // shelved from the more list: the menu's add-to-shelf button goes too
                ((WindowCartoonRead) window).addBookshelfImage.setVisibility(View.GONE);
            }
        } else if (menuId == 19) {
            // Same switch as the night item of the menu.
            switchNight();
        }
    }

    @Override
    public void onLongClickItem(MenuItem item, View view) {
    }

    @Override
    public void onClickItem(MenuItem item, View view) {
        if (item.mId == 1) {
            // The menu closes first, so it doesn't stay over the catalog dialog; a picked chapter
            // then jumps with no menu to update.
            closeWindows();
            new AlertDialog.Builder(this).setTitle(R.string.cartoon_catalog)
                    .setItems(mChapterNames.toArray(new String[0]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            jumpChapter(which);
                        }
                    }).show();
        } else if (item.mId == 4) {
            showPageStyle();
        } else if (item.mId == 14) {
            switchNight();
        } else if (item.mId == 15) {
            boolean open = !ConfigMgr.getInstance().getReadConfig().isCartoonDanmuOpened();
            // The toggle is saved before the menu shows it.
            ConfigMgr.getInstance().getReadConfig().changeCartoonDanmu(open);
            if (mControl.getWindow(WINDOW_MENU) instanceof WindowCartoonRead) {
                ((WindowCartoonRead) mControl.getWindow(WINDOW_MENU)).setCartoonDanmuCheck(open);
            } else {
                // the landscape menu's item shows the state by its icon, as it was built
                ((ImageView) view.findViewById(R.id.menu_item_image)).setImageResource(open ? R.drawable.menu_danmu_open : R.drawable.menu_danmu_close);
            }
            // Turning on fetches this page's comments; turning off clears the shown ones and hides
            // the send button.
            loadDanmu();
        }
    }

    private void switchNight() {
        // The setting is flipped and saved first, since applyNight reads it back.
        boolean night = !ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        ConfigMgr.getInstance().getGeneralConfig().changeNight(night);
        applyNight();
        AbsWindow window = mControl.getWindow(WINDOW_MENU);
        if (window instanceof WindowCartoonRead) {
            ((WindowCartoonRead) window).setNightCheck(night);
            ((WindowCartoonRead) window).refreshWhenNightChanged();
        } else if (window instanceof WindowCartoonMenu) {
            // the night item names the mode a tap switches to, as it was built
            WindowCartoonMenu menu = (WindowCartoonMenu) window;
            menu.isNightMode = night;
            menu.nightModeText.setText(night ? R.string.menu_setting_read_mode_day : R.string.menu_setting_read_mode_night);
            menu.nightModeIcon.setImageResource(night ? R.drawable.menu_day_icon : R.drawable.menu_night_icon);
            menu.startNightAnim(night);
        }
    }

    private void showPageStyle() {
        // The style window replaces the menu; a tap or back closes it.
        mControl.dissmiss(WINDOW_MENU);
        final WindowCartoonPageStyle style = new WindowCartoonPageStyle(this);
        style.setOnPageStyleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any other button of the page-style group means scrolling mode.
                boolean horizontal = v.getId() == R.id.cartoon_menu_page_h;
                ConfigMgr.getInstance().getReadConfig().changeCartoonPageMode(horizontal);
                style.setPageItemSelector(horizontal);
                // Switches views at once, keeping the current page.
                applyPageMode();
            }
        });
        style.setOnScreenClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mControl.dissmiss(WINDOW_PAGE_STYLE);
                // Locks the opposite orientation to the current one.
                setRequestedOrientation(isLandscape() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });
        mControl.show(WINDOW_PAGE_STYLE, style);
        // Marks the current mode and names the orientation a tap switches to.
        style.setPageItemSelector(ConfigMgr.getInstance().getReadConfig().mCartoonPageHorizontal);
        style.setAdjustScreenStatus(R.drawable.cartoon_screen_icon,
                getString(isLandscape() ? R.string.cartoon_screen_port : R.string.cartoon_screen_land));
    }

    /** The seek bar is dragged: the reminder names the chapter it points at. */
    @Override
    public void adjust(View view, int progress, int max) {
        // Kept only at the drag's first step, so Reset returns to where the drag began, not to a
        // point along it.
        if (mSeekFrom < 0) {
            mSeekFrom = chapterOf(mIndex);
        }
        // Progress divided by 100 and rounded, e.g. 249 gives chapter 2 and 250 gives 3.
        updateMenu(Math.round(progress / 100f), true);
    }

    @Override
    public void onSeek(View view, int progress, int max) {
        // The jump happens when the drag ends, with the same rounding as while dragging.
        jumpChapter(Math.round(progress / 100f));
    }

    /** A step button of the seek bar: the chapter step chapters on. */
    @Override
    public void onClick(int current, int step, boolean isNext, boolean isPrev) {
        // E.g. current 300 and step -1 go to chapter 2; a step past either end does nothing.
        jumpChapter(Math.round(current / 100f) + step);
    }

    /** The menu's previous and next chapter buttons, and the reminder's return to the chapter before the seek. */
    @Override
    public void onClick(View v) {
        int chapter = chapterOf(mIndex);
        if ("Pre".equals(v.getTag())) {
            jumpChapter(chapter - 1);
        } else if ("Next".equals(v.getTag())) {
            jumpChapter(chapter + 1);
        } else if ("Reset".equals(v.getTag()) && mSeekFrom >= 0) {
            jumpChapter(mSeekFrom);
            mSeekFrom = -1;
        }
    }

    /** Shows the page's bullet comments from the server, or none while they are off. */
    private void loadDanmu() {
        // Old comments go first, even when comments are off.
        mDanmuLayer.removeAllViews();
        boolean open = ConfigMgr.getInstance().getReadConfig().isCartoonDanmuOpened();
        mDanmuSend.setVisibility(open ? View.VISIBLE : View.GONE);
        // Cancelling keeps a late answer for an earlier page from adding its comments here.
        if (mDanmuHttp != null) {
            mDanmuHttp.cancel();
        }
        if (!open) {
            return;
        }
        mDanmuHttp = new HttpChannel();
        mDanmuHttp.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int eventType, Object data) {
                // A non-data event, or an answer without a body array, adds nothing.
                JSONArray list = eventType == HttpChannel.EVENT_DATA ? answer(data).optJSONArray("body") : null;
                for (int i = 0; list != null && i < list.length(); i++) {
                    addDanmu(list.optJSONObject(i));
                }
            }
        });
        // The book id is URL-encoded; the page is the index in mPages.
        mDanmuHttp.getUrlString(URL.appendURLParam(URL.URL_CARTOON_DANMU + "?book=" + encode(mBookId) + "&page=" + mIndex));
    }

    private void sendDanmu(String text) {
        // Fixed now, as the reader may turn pages before the answer comes.
        final int page = mIndex;
        HttpChannel http = new HttpChannel();
        http.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int eventType, Object data) {
                JSONObject answer = eventType == HttpChannel.EVENT_DATA ? answer(data) : new JSONObject();
                // Only code 0 counts as sent; a failed request, unreadable answer or missing code
                // falls to -1 and shows the failure toast.
                if (answer.optInt("code", -1) != 0) {
                    APP.showToast(R.string.cartoon_danmu_fail);
                    return;
                }
                mEditor.submitSuccess();
                mEditor.disapear();
                // The new comment is shown only if the reader is still on that page and comments
                // are still on.
                if (page == mIndex && ConfigMgr.getInstance().getReadConfig().isCartoonDanmuOpened()) {
                    addDanmu(answer.optJSONObject("body"));
                }
            }
        });
        // Each value is URL-encoded so characters such as '&' in the text don't split the form.
        String form = "book=" + encode(mBookId) + "&page=" + page + "&content=" + encode(text);
        http.postData(URL.appendURLParam(URL.URL_CARTOON_DANMU_SEND), form.getBytes());
    }

    /**
     * Unreadable data gives an empty object, so callers' opt lookups fall back to their defaults
     * instead of throwing.
     */
    private static JSONObject answer(Object data) {
        try {
            return new JSONObject(String.valueOf(data));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    private void addDanmu(JSONObject item) {
        Danmu danmu = new Danmu();
        // Missing fields come back as "" or 0 through the opt lookups.
        danmu.content = item.optString("content");
        danmu.type = item.optInt("type");
        danmu.avatar = item.optString("avatar");
        danmu.userNick = item.optString("user_nick");
        final TextView view = new TextView(this);
        view.setText(danmu.getContent());
        if (danmu.userDrawable != null) {
            // the avatar may come after the text is shown: its drawable then redraws the comment
            Drawable.Callback redraw = new Drawable.Callback() {
                @Override
                public void invalidateDrawable(Drawable who) {
                    view.invalidate();
                }

                @Override
                public void scheduleDrawable(Drawable who, Runnable what, long when) {
                }

                @Override
                public void unscheduleDrawable(Drawable who, Runnable what) {
                }
            };
            view.setTag(redraw); // the drawable holds its callback weakly
            danmu.userDrawable.setCallback(redraw);
        }
        view.setBackground(danmu.getBackground());
        view.setTextColor(0xFFFFFFFF);
        view.setPadding(Util.dipToPixel2(10), Util.dipToPixel2(4), Util.dipToPixel2(10), Util.dipToPixel2(4));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Comments stack top to bottom, 6 dp apart.
        params.bottomMargin = Util.dipToPixel2(6);
        mDanmuLayer.addView(view, params);
    }

    @Override
    public void onBackPressed() {
        // Back first hides the editor, then closes any window, and leaves only when neither was
        // open; INVISIBLE keeps the editor's space in the layout.
        if (mEditor != null && mEditor.getVisibility() == View.VISIBLE) {
            mEditor.setVisibility(View.INVISIBLE);
        } else if (!closeWindows()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mEditor is null when onCreate finished early for an empty comic.
        if (mEditor != null) {
            mEditor.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mEditor != null) {
            mEditor.onResume();
        }
    }

    @Override
    public void onCustomMultiWindowChanged(boolean isInMultiWindow) {
        mEditor.onMultiWindowModeChanged(isInMultiWindow);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending comment answer from arriving after the screen is gone.
        if (mDanmuHttp != null) {
            mDanmuHttp.cancel();
        }
        try {
            // Only a zip comic holds an open file.
            if (mZip != null) {
                mZip.close();
            }
        } catch (IOException e) {
            LOG.e(e);
        }
    }
}
