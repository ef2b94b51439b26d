/*
 * Drives the book list editing screen under Robolectric against the stub book list server held in
 * the test base's `server` field, using `until` to wait for asynchronous loads. Each test opens
 * the screen with `open`, acts on its views, edit window and popups, then checks toasts, started
 * intents and result codes. Edits are confirmed by opening the same list id again and reading back
 * what the server now returns. The failure test stops the server and later starts a new one,
 * passing its port to `usePort` so the app's next requests reach it.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.online.ui.booklist.BookListTestBase;
import com.torbedor.iReader.online.ui.booklist.Comment.ActivityCommentList;
import com.torbedor.iReader.stub.BookListServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityDetailEditTest extends BookListTestBase {

    /**
     * `setup()` creates, starts and resumes the activity with the id as the "bookListId" extra;
     * waiting until `listAdapter` is non-null lets the first asynchronous load finish before a
     * test reads any view.
     */
    private static ActivityDetailEdit open(String id) throws Exception {
        final ActivityDetailEdit edit = Robolectric.buildActivity(ActivityDetailEdit.class,
                new Intent().putExtra("bookListId", id)).setup().get();
        until(() -> edit.listAdapter != null);
        return edit;
    }

    /** Fills the shown edit window and taps done. */
    private static void complete(ActivityDetailEdit edit, String name, String description) {
        // The edit window with id 900000010 is the one that a tap on `statusTv` or a book's note
        // button opens. A null name leaves the name field untouched, as the book note edit needs;
        // the description is always set, so "" clears it.
        View window = edit.mControl.getWindow(900000010);
        if (name != null) {
            ((EditText) window.findViewById(R.id.window_booklist_edit_name)).setText(name);
        }
        ((EditText) window.findViewById(R.id.window_booklist_edit_description)).setText(description);
        window.findViewById(R.id.window_booklist_edit_complete).performClick();
    }

    private static View pick(int item) {
        // The application shadow records the most recently shown popup, which is the one
        // `switchImage` or `rightContentTv` just opened, so the item is read from that popup's
        // content view.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(item);
    }

    @Test
    public void loadsAListPagesItsBooksAndOpensAllSuggestions() throws Exception {
        // List 101 shows a first page of 20 books. Scrolling to the end pages in 5 more, for 25,
        // along with 3 suggested books and a link to all 12 of them.
        final ActivityDetailEdit edit = open("101");
        assertEquals("一生必读的经典小说", edit.statusTv.getText().toString());
        assertEquals(20, edit.listAdapter.getCount());
        // the counts sit beside their words
        assertEquals(0f, edit.collectNumView.getLayout().getLineLeft(0), 0.5f);
        assertEquals(0f, edit.likeNumView.getLayout().getLineLeft(0), 0.5f);

        // Selecting past the last row scrolls the list to its end, and that is what requests the
        // next page.
        edit.listView.setSelection(edit.listView.getCount());
        until(() -> edit.listAdapter.getCount() == 25 && edit.replenishAdapter != null);
        assertEquals(3, edit.replenishAdapter.getCount());
        assertEquals("查看全部 12 本", ((TextView) edit.loadMoreLayout.findViewById(R.id.click_load_more_tv)).getText().toString());

        // The "view all" footer starts ActivityDetailReplenishMore, passing the total of 12 and
        // the list name in the intent.
        edit.loadMoreLayout.performClick();
        Intent more = shadowOf(edit).getNextStartedActivity();
        assertEquals(ActivityDetailReplenishMore.class.getName(), more.getComponent().getClassName());
        assertEquals(12, more.getIntExtra("totalCount", 0));
        assertEquals("一生必读的经典小说", more.getStringExtra("bookListName"));
    }

    @Test
    public void editsNameAndDescription() throws Exception {
        final ActivityDetailEdit edit = open("124");
        // A name made of a single space is refused with the empty-name toast, and the window stays
        // open for the second attempt.
        edit.statusTv.performClick();
        complete(edit, " ", "");
        assertEquals(edit.getString(R.string.booklist_detail_name_is_empty), ShadowToast.getTextOfLatestToast());

        complete(edit, "我的新书单", "新的描述");
        until(() -> "我的新书单".equals(edit.statusTv.getText().toString()));
        assertEquals("新的描述", edit.headerTitleTv.getText().toString());
        assertEquals(edit.getString(R.string.booklist_detail_update_sucess), ShadowToast.getTextOfLatestToast());
        // After a successful save the window is gone, so `getWindow` returns null, and a fresh
        // screen for 124 loads the new name from the server.
        assertEquals(null, edit.mControl.getWindow(900000010));
        assertEquals("我的新书单", open("124").statusTv.getText().toString());
    }

    @Test
    public void editsABookNote() throws Exception {
        final ActivityDetailEdit edit = open("124");
        // The first child after the header views is the first book row; its note button opens the
        // same edit window, and only the description is filled in.
        View firstBook = edit.listView.getChildAt(edit.listView.getHeaderViewsCount());
        firstBook.findViewById(R.id.booklist_book_note).performClick();
        complete(edit, null, "值得一读");
        until(() -> !edit.mControl.isShowing(900000010));
        assertEquals(edit.getString(R.string.booklist_detail_update_sucess), ShadowToast.getTextOfLatestToast());

        ActivityDetailEdit again = open("124");
        // Reopening the list shows the saved note as the first book's `mBookIntruduce`.
        assertEquals("值得一读", ((BeanDetailBook) again.detailBean.mDetailBookList.get(0)).mBookIntruduce);
    }

    @Test
    public void switchesVisibilityAndSuggestions() throws Exception {
        final ActivityDetailEdit edit = open("124");
        // The second popup item is "for self" under `switchImage` and "close" under
        // `rightContentTv`; each choice is saved on the server and then confirmed with its own
        // toast.
        edit.switchImage.performClick();
        TextView self = (TextView) pick(R.id.booklist_pop_second);
        assertEquals(edit.getString(R.string.booklist_detail_for_self), self.getText().toString());
        self.performClick();
        until(() -> edit.getString(R.string.booklist_detail_name_self_see).equals(ShadowToast.getTextOfLatestToast()));

        edit.rightContentTv.performClick();
        TextView close = (TextView) pick(R.id.booklist_pop_second);
        assertEquals(edit.getString(R.string.booklist_detail_close), close.getText().toString());
        close.performClick();
        until(() -> edit.getString(R.string.booklist_detail_name_can_not_add).equals(ShadowToast.getTextOfLatestToast()));

        edit.finish();
        // On finish the screen reports result 4361, with CAN_SHARE set to "private"; the reloaded
        // list shows `mIsPublic` "private" and `mCanAdd` "no".
        assertEquals(4361, shadowOf(edit).getResultCode());
        assertEquals("private", shadowOf(edit).getResultIntent().getStringExtra(AbsActivityDetail.CAN_SHARE));
        ActivityDetailEdit again = open("124");
        assertEquals("private", again.detailBean.mBeanUpdate.mIsPublic);
        assertEquals("no", again.detailBean.mBeanUpdate.mCanAdd);
    }

    @Test
    public void addBookOpensThePickerAndReloadsAfter() throws Exception {
        final ActivityDetailEdit edit = open("124");
        // The add-book picker is started for request 4358 with the list id as the int 124,
        // FROM_SOURCE 2 and the current book count of 6.
        edit.addBookView.performClick();
        ShadowActivity.IntentForResult add = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals("com.torbedor.iReader.online.ui.booklist.ActivityBookListAddBook", add.intent.getComponent().getClassName());
        assertEquals(4358, add.requestCode);
        assertEquals(124, add.intent.getIntExtra("BOOK_LIST_ID", 0));
        assertEquals(2, add.intent.getIntExtra("FROM_SOURCE", 0));
        assertEquals(6, add.intent.getIntExtra("BOOK_LIST_BOOK_COUNT", 0));

        // A result delivered for request 4358 with null data reloads the list, which still holds 6
        // books; finishing afterwards reports 4359.
        shadowOf(edit).receiveResult(add.intent, 4358, null);
        until(() -> edit.listAdapter != null && edit.listAdapter.getCount() == 6);
        edit.finish();
        assertEquals(4359, shadowOf(edit).getResultCode());
    }

    @Test
    public void commentsEntryOpensTheCommentScreenAndTakesBackTheCount() throws Exception {
        ActivityDetailEdit edit = open("124");
        // The comment list is started for request 4355 with the id as a string, and a RESULT_OK
        // reply carrying commentCount 5 updates `commentNumView`.
        edit.commentLayout.performClick();
        ShadowActivity.IntentForResult comments = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(ActivityCommentList.class.getName(), comments.intent.getComponent().getClassName());
        assertEquals(4355, comments.requestCode);
        assertEquals("124", comments.intent.getStringExtra("bookListId"));

        shadowOf(edit).receiveResult(comments.intent, Activity.RESULT_OK, new Intent().putExtra("commentCount", 5));
        assertEquals("5", edit.commentNumView.getText().toString());
    }

    @Test
    public void sharesAPublicListOnly() throws Exception {
        ActivityDetailEdit edit = open("124");
        // The share item starts a chooser that wraps the send intent under EXTRA_INTENT; its text
        // opens with the list name and contains the share link for id 124. List 126 gets the
        // not-supported toast instead.
        edit.mToolbar.getMenu().performIdentifierAction(R.id.menu_booklistdetail_share, 0);
        Intent send = shadowOf(edit).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("书单：我的小说收藏\n") && text.contains("/booklist/share?id=124"));

        ActivityDetailEdit secret = open("126");
        secret.share();
        assertEquals(secret.getString(R.string.booklist_share_not_support), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineShowsTheNoNetViewWhichRetries() throws Exception {
        // The current network info is kept so it can be restored later. While it is null the
        // activity shows `noNetView`, and a tap on that view only toasts.
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        final ActivityDetailEdit edit = Robolectric.buildActivity(ActivityDetailEdit.class,
                new Intent().putExtra("bookListId", "124")).setup().get();
        assertEquals(View.VISIBLE, edit.noNetView.getVisibility());
        edit.noNetView.performClick();
        assertEquals(edit.getString(R.string.booklist_nonet_toast), ShadowToast.getTextOfLatestToast());

        shadowOf(manager).setActiveNetworkInfo(network);
        edit.noNetView.performClick();
        // With the network restored, the same tap reloads the list and hides the view.
        until(() -> edit.listAdapter != null);
        assertEquals(View.GONE, edit.noNetView.getVisibility());
    }

    @Test
    public void stoppedServerFailsThePageAndTheUpdate() throws Exception {
        final ActivityDetailEdit edit = open("101");
        // The first page has already loaded, so only the next page request hits the stopped
        // server, and the load-more footer then shows `cloud_note_error`.
        server.stop();
        edit.listView.setSelection(edit.listView.getCount());
        final TextView footerText = (TextView) edit.findViewById(R.id.load_more_text);
        until(() -> edit.getString(R.string.cloud_note_error).equals(footerText.getText().toString()));

        // The update also fails, with a toast, and the displayed name stays the one loaded first.
        edit.statusTv.performClick();
        complete(edit, "新名字", "描述");
        until(() -> edit.getString(R.string.booklist_detail_update_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("一生必读的经典小说", edit.statusTv.getText().toString());

        // Once a new server is running on the port given to `usePort`, a tap on the footer text
        // and on its parent retries the page, bringing the count to 25.
        server = BookListServer.start(0);
        usePort(server.getPort());
        edit.findViewById(R.id.load_more_text).performClick();
        ((View) footerText.getParent()).performClick();
        until(() -> edit.listAdapter.getCount() == 25);
    }
}
