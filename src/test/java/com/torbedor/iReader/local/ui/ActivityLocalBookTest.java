/*
 * Tests the local-book browser activity over the folder tree LocalTestBase creates on the emulated
 * external storage. open() starts it, optionally at a folder through the "openPath" extra, and
 * waits until the list has items and the path label matches currentPath, since listings load
 * asynchronously; shown() waits the same way after a move. Rows are found and tapped by name
 * through the base class, and the tests check the row order, the import button, which paths
 * DBAdapter returns, the toolbar popup that switches between folder view and a scan of all
 * storage, the folder grid, the path tree popup and the sort menu.
 */
package com.torbedor.iReader.local.ui;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.toolbar.ToolBarPop;
import com.torbedor.iReader.ui.window.WindowMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityLocalBookTest extends LocalTestBase {
    /**
     * The activity under test, set by open() and read by every helper.
     */
    private ActivityLocalBook screen;

    /**
     * Without a folder no extra is sent, and the activity starts at the storage root.
     */
    private void open(String folder) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityLocalBook.class);
        if (folder != null) {
            intent.putExtra("openPath", new File(root, folder).getPath());
        }
        screen = Robolectric.buildActivity(ActivityLocalBook.class, intent).setup().get();
        // Both checks are needed: items becomes non-null once a listing arrives, and the label
        // equal to currentPath shows the label has caught up with it.
        until(() -> screen.adapter.getItems() != null && screen.pathText.getText().toString().equals(screen.currentPath));
    }

    private String path() {
        return screen.pathText.getText().toString();
    }

    /** Waits for the folder's list (a new listing empties the list until it comes). */
    private void shown(String folder) throws Exception {
        until(() -> path().endsWith(folder) && screen.adapter.getItems() != null);
    }

    /**
     * The "加入书架(n)" button, where n counts the checked books; it stays disabled until a book is
     * checked.
     */
    private TextView importButton() {
        return (TextView) screen.findViewById(R.id.local_import);
    }

    @Test
    public void browsesIntoAFolderAndBack() throws Exception {
        open(null);
        // folders first, then the books; the picture is not listed
        assertEquals(Arrays.asList("Empty", "Pictures", "Books", "x.txt"), names(screen));
        tap(screen, "Books");
        shown("/Books");
        // b.epub was written after a.txt, so it comes first.
        assertEquals(Arrays.asList("Sub", "b.epub", "a.txt"), names(screen));
        screen.findViewById(R.id.local_back).performClick();
        until(() -> names(screen).contains("Books"));
        assertEquals(root.getAbsolutePath(), path());
    }

    @Test
    public void importsACheckedBookToTheShelf() throws Exception {
        open("Books");
        assertFalse(importButton().isEnabled());
        // Tapping a book row checks it, enabling the button and showing the count 1.
        tap(screen, "a.txt");
        until(() -> importButton().isEnabled());
        assertEquals("加入书架(1)", importButton().getText().toString());
        importButton().performClick();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("已将 1 本书加入书架", ShadowToast.getTextOfLatestToast());
        // An imported local book is stored with an empty url, so the query returns "" for it and
        // null for a book not on the shelf.
        assertEquals("", DBAdapter.getInstance().queryBookUrl(new File(root, "Books/a.txt").getAbsolutePath()));
        assertNull(DBAdapter.getInstance().queryBookUrl(new File(root, "Books/b.epub").getAbsolutePath()));
        // Once imported, the row is marked as included and its check is cleared, so the count
        // falls back to 0.
        assertEquals(View.VISIBLE, row(screen, "a.txt").findViewById(R.id.tvinclude).getVisibility());
        assertEquals("加入书架(0)", importButton().getText().toString());
    }

    @Test
    public void aBookOnTheShelfCannotBeCheckedAndOpensInTheReader() throws Exception {
        // Shelved beforehand, b.epub is shown as included with its checkbox hidden, and a tap
        // opens it in the TXT reader with its path instead of checking it.
        DBAdapter.getInstance().insertBook(new File(root, "Books/b.epub").getAbsolutePath(), 5, "");
        open("Books");
        View row = row(screen, "b.epub");
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvinclude).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.selectBox).getVisibility());
        tap(screen, "b.epub");
        until(() -> true);
        assertFalse(importButton().isEnabled());
        Intent reader = shadowOf(screen).getNextStartedActivity();
        assertEquals(Activity_BookBrowser_TXT.class.getName(), reader.getComponent().getClassName());
        assertEquals(new File(root, "Books/b.epub").getAbsolutePath(), reader.getStringExtra(Activity_BookBrowser_TXT.KEY_BOOK_PATH));
    }

    @Test
    public void anEmptyFolderListsNothing() throws Exception {
        open("Empty");
        assertTrue(path().endsWith("/Empty"));
        assertEquals(0, screen.listView.getCount());
    }

    @Test
    public void scanAllFindsBooksInNestedFoldersAndImportsTheChecked() throws Exception {
        // Scan all is reached from the toolbar popup; starting in Empty shows that it covers the
        // whole storage, not the current folder.
        open("Empty");
        screen.mToolbar.performClick();
        ToolBarPop pop = (ToolBarPop) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.intelligentImportView.performClick();
        until(() -> names(screen).size() == 7);
        // newest first, under their folders' labels
        assertEquals(Arrays.asList("[" + root.getName() + "]", "x.txt", "[Sub]", "c.txt", "[Books]", "b.epub", "a.txt"), names(screen));
        // Checking two books from different folders gives "加入书架(2)"; after the import both are on
        // the shelf, while a.txt, left unchecked, is not.
        tap(screen, "c.txt");
        tap(screen, "x.txt");
        until(() -> importButton().getText().toString().equals("加入书架(2)"));
        importButton().performClick();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNotNull(DBAdapter.getInstance().queryBookUrl(new File(root, "Books/Sub/c.txt").getAbsolutePath()));
        assertNotNull(DBAdapter.getInstance().queryBookUrl(new File(root, "x.txt").getAbsolutePath()));
        assertNull(DBAdapter.getInstance().queryBookUrl(new File(root, "Books/a.txt").getAbsolutePath()));
    }

    @Test
    public void theModePopSwitchesBetweenScanAllAndTheFolder() throws Exception {
        open("Books/Sub");
        screen.mToolbar.performClick();
        ToolBarPop pop = (ToolBarPop) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's entry for the current mode is disabled: localDirView in folder view,
        // intelligentImportView after a scan; choosing either closes the popup.
        assertFalse(pop.localDirView.isEnabled());
        pop.intelligentImportView.performClick();
        until(() -> names(screen).contains("x.txt"));
        assertFalse(pop.isShowing());
        screen.mToolbar.performClick();
        assertFalse(pop.intelligentImportView.isEnabled());
        pop.localDirView.performClick();
        // Back in folder view only Sub's own book is listed.
        until(() -> names(screen).equals(Arrays.asList("c.txt")));
        assertFalse(pop.localDirView.isEnabled());
        assertTrue(pop.intelligentImportView.isEnabled());
    }

    @Test
    @Config(qualifiers = "h320dp")
    public void scanMoreThenALabelOpensTheFolderGridThatJumpsToItsFolder() throws Exception {
        open(null);
        // the scan-more panel, all formats checked
        screen.findViewById(R.id.menu_local_image_scan_more_id).performClick();
        View panel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ArrayList<View> scan = new ArrayList<View>();
        panel.findViewsWithText(scan, "开始扫描", View.FIND_VIEWS_WITH_TEXT);
        // The button is found by its text "开始扫描"; with all formats checked the scan lists the same
        // seven rows as scan all.
        scan.get(0).performClick();
        until(() -> names(screen).size() == 7);
        // Tapping a label opens the folder grid with the three folders that hold books, Books
        // being item 2.
        tap(screen, "[Sub]");
        GridView folders = (GridView) screen.folderDialog.findViewById(R.id.gridview_label);
        assertEquals(3, folders.getCount());
        assertEquals("Books", folders.getAdapter().getItem(2));
        // Choosing Books closes the dialog and scrolls the list to row 4, which is the "[Books]"
        // label in the scan's order.
        folders.performItemClick(null, 2, 2);
        until(() -> screen.folderDialog == null && screen.listView.getFirstVisiblePosition() == 4);
    }

    @Test
    public void thePathTitleJumpsToAFolderAbove() throws Exception {
        open("Books/Sub");
        screen.pathText.performClick();
        PopupWindow tree = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView nodes = (ListView) tree.getContentView();
        // the storage root, Books, Sub
        assertEquals(3, nodes.getCount());
        // Item 1 is Books, one level above Sub; the list then shows Books' entries.
        nodes.performItemClick(null, 1, 1);
        shown("/Books");
        assertEquals(Arrays.asList("Sub", "b.epub", "a.txt"), names(screen));
    }

    @Test
    public void theMenuSortsByNameAndKeepsTheOrder() throws Exception {
        open("Books");
        // Opens the menu window, which the controller keeps under the id 900000000.
        screen.onMenuOpened(0, null);
        WindowMenu menu = (WindowMenu) screen.mControl.getWindow(900000000);
        ArrayList<View> found = new ArrayList<View>();
        menu.findViewsWithText(found, "按名称", View.FIND_VIEWS_WITH_TEXT);
        // Sorting by name keeps the folder Sub first and puts a.txt before b.epub, the reverse of
        // the time order; choosing it also closes the menu.
        found.get(0).performClick();
        assertFalse(screen.mControl.isShowing(900000000));
        assertEquals(Arrays.asList("Sub", "a.txt", "b.epub"), names(screen));
        tap(screen, "Sub");
        until(() -> path().endsWith("/Sub"));
        screen.findViewById(R.id.local_back).performClick();
        shown("/Books");
        // The order survives a visit to Sub and back, so the chosen sort is kept for the new
        // listing rather than reset.
        assertEquals(Arrays.asList("Sub", "a.txt", "b.epub"), names(screen));
    }
}
