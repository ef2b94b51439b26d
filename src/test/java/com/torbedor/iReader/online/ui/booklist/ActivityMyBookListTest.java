/*
 * Tests the my-book-lists screen, which shows the user's own lists and the lists they collected in
 * two tabs, against the local server. open() waits until both tabs hold given counts and the
 * own-lists refresh has stopped, and returns the controller so a test can drive pause and resume.
 * Some tests first change the server's data with post before the screen opens. The tests cover the
 * tabs, deleting and uncollecting through a confirm dialog, creating a list, paging, the no-net
 * state and an empty collected tab.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.stub.BookListServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityMyBookListTest extends BookListTestBase {

    /**
     * With the default server data each tab holds 3 lists; tests that add or remove lists first
     * pass the counts they expect.
     */
    private static ActivityController<ActivityMyBookList> open(final int my, final int collected) throws Exception {
        final ActivityController<ActivityMyBookList> controller = Robolectric.buildActivity(ActivityMyBookList.class).setup();
        final ActivityMyBookList screen = controller.get();
        until(() -> screen.myItems.size() == my && screen.collectItems.size() == collected && !screen.myRefresh.isRefreshing());
        return controller;
    }

    /**
     * Works for either adapter; the parent view passed to getView is only used while inflating the
     * row.
     */
    private static String name(ActivityMyBookList screen, ActivityMyBookList.BookListAdapter adapter, int position) {
        return ((TextView) adapter.getView(position, null, screen.myListView).findViewById(R.id.booklist_name)).getText().toString();
    }

    /**
     * Clicks the positive button of the newest AlertDialog, so it must follow the action that
     * showed the dialog.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void showsMyAndCollectedListsInTabs() throws Exception {
        ActivityMyBookList screen = open(3, 3).get();
        assertEquals("我的小说收藏", name(screen, screen.myAdapter, 0));
        assertEquals("收藏于：2024-05-01", ((TextView) screen.collectAdapter.getView(0, null, screen.collectListView)
                .findViewById(R.id.booklist_time)).getText().toString());
        // Tapping the second tab moves the pager to page 1 and sets currentTab to TYPE_COLLECT.
        screen.tabStrip.getChildAt(1).performClick();
        assertEquals(1, screen.viewPager.getCurrentItem());
        assertEquals(ActivityMyBookList.TYPE_COLLECT, screen.currentTab);
    }

    @Test
    public void longPressDeletesMyListAndUncollectsACollectedOne() throws Exception {
        final ActivityMyBookList screen = open(3, 3).get();
        // Long-pressing one of the user's own lists asks for confirmation, then deletes it and
        // shows a success toast.
        screen.myAdapter.getView(0, null, screen.myListView).performLongClick();
        confirm();
        until(() -> screen.myItems.size() == 2);
        assertEquals(screen.getString(R.string.booklist_delete_success), ShadowToast.getTextOfLatestToast());

        // Long-pressing a collected list uncollects it. The former third row moves up to index 1,
        // and the server's collected total drops from 3 to 2.
        screen.collectAdapter.getView(1, null, screen.collectListView).performLongClick();
        confirm();
        until(() -> screen.collectItems.size() == 2);
        assertEquals("治愈小说第3辑", screen.collectItems.get(1).name);
        assertEquals(2, new JSONObject(post("/booklist/collected", "start=1&size=10")).getJSONObject("body").getInt("total"));
    }

    @Test
    public void createdListShowsWhenComingBack() throws Exception {
        ActivityController<ActivityMyBookList> controller = open(3, 3);
        final ActivityMyBookList screen = controller.get();
        // The create menu item starts the create screen for a result with request code 4360.
        screen.mToolbar.getMenu().performIdentifierAction(R.id.menu_booklist_create, 0);
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(4360, started.requestCode);
        final ActivityBookListCreater creater = Robolectric.buildActivity(ActivityBookListCreater.class, started.intent).setup().get();
        // Submitting with an empty name shows a toast and keeps the create screen open.
        creater.findViewById(R.id.booklist_create_submit).performClick();
        assertEquals(creater.getString(R.string.booklist_create_name_empty), ShadowToast.getTextOfLatestToast());
        creater.nameEdit.setText("夏天的书");
        creater.descriptionEdit.setText("海边读的");
        creater.findViewById(R.id.booklist_create_submit).performClick();
        // A valid name and description make the create screen finish with RESULT_OK.
        until(creater::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(creater).getResultCode());

        // No result is delivered back here: the new list shows after a pause and resume, appended
        // as the fourth row.
        controller.pause().resume();
        until(() -> screen.myItems.size() == 4);
        assertEquals("夏天的书", name(screen, screen.myAdapter, 3));
    }

    @Test
    public void loadsMorePagesToTheEnd() throws Exception {
        // 9 lists added to the 3 existing make 12, so the first page of 10 leaves the footer
        // showing its loading text.
        for (int i = 0; i < 9; i++) {
            post("/booklist/create", "name=list" + i);
        }
        final ActivityMyBookList screen = open(10, 3).get();
        assertEquals(screen.getString(R.string.dealing_tip), screen.myFooterText.getText().toString());
        // Scrolling to the end loads the last 2, the footer turns to END, and the newest added
        // list, list8, comes last.
        screen.myListView.setSelection(screen.myAdapter.getCount());
        until(() -> screen.myItems.size() == 12);
        assertEquals("END", screen.myFooterText.getText().toString());
        assertEquals("list8", screen.myItems.get(11).name);
    }

    @Test
    public void stoppedServerShowsNoNetAndRetries() throws Exception {
        server.stop();
        final ActivityMyBookList screen = Robolectric.buildActivity(ActivityMyBookList.class).setup().get();
        // Both tabs show their no-net view, while the own-lists refresh layout is made invisible.
        until(() -> screen.myNoNet.getVisibility() == View.VISIBLE && screen.collectNoNet.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, screen.myRefresh.getVisibility());
        assertEquals(screen.getString(R.string.cloud_note_error), screen.myFooterText.getText().toString());

        server = BookListServer.start(0);
        usePort(server.getPort());
        // Retrying from the own-lists tab against the restarted server reloads its 3 lists and
        // swaps the views back.
        screen.myNoNet.performClick();
        until(() -> screen.myItems.size() == 3);
        assertEquals(View.INVISIBLE, screen.myNoNet.getVisibility());
        assertEquals(View.VISIBLE, screen.myRefresh.getVisibility());
    }

    @Test
    public void noCollectedListsShowsTheEmptyState() throws Exception {
        // Uncollecting the 3 collected lists leaves the collected tab with nothing to show.
        for (String id : new String[]{"101", "107", "112"}) {
            post("/booklist/uncollect", "booklist_id=" + id);
        }
        final ActivityMyBookList screen = open(3, 0).get();
        // an empty tab has no items before its answer too: wait for the answer's empty view
        until(() -> screen.collectEmpty.getVisibility() == View.VISIBLE);
        // Only the collected tab shows its empty view; the own-lists tab still has its 3 lists.
        assertEquals(View.GONE, screen.myEmpty.getVisibility());
    }
}
