/*
 * Tests the comment screens of a book list against the local server: the comment list and the
 * detail of one comment with its replies. open() starts the detail with a comment id and a list
 * id, then waits until the comment has loaded or the empty view is shown, which also covers
 * unknown ids. The tests cover paging replies, replying to the comment or to a reply, liking only
 * once, and deleting the user's own comment. They also cover the missing menu on others' comments
 * and the footer error when the server is down.
 */
package com.torbedor.iReader.online.ui.booklist.Comment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.online.ui.booklist.BookListTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import commentdetail.BeanReply;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityCommentDetailTest extends BookListTestBase {

    /**
     * The wait ends on either outcome, so an unknown or deleted id returns with comment left null.
     */
    private static ActivityCommentDetail open(String commentId, String bookListId) throws Exception {
        final ActivityCommentDetail detail = Robolectric.buildActivity(ActivityCommentDetail.class, new Intent()
                .putExtra("commentId", commentId).putExtra("bookListId", bookListId).putExtra("bookListName", "书单")
                .putExtra("canAdd", "yes")).setup().get();
        until(() -> detail.comment != null || detail.emptyView.getVisibility() == View.VISIBLE);
        return detail;
    }

    @Test
    public void theListsCommentsOpenOneWithItsReplies() throws Exception {
        // The comment list is ready once its ListView has an adapter.
        final ActivityCommentList list = Robolectric.buildActivity(ActivityCommentList.class, new Intent()
                .putExtra("bookListId", "101").putExtra("bookListName", "书单").putExtra("canAdd", "yes")).setup().get();
        until(() -> list.listView.getAdapter() != null);
        // The result intent already carries the comment count before the list finishes.
        assertEquals(list.comments.size(), shadowOf(list).getResultIntent().getIntExtra("commentCount", -1));
        // The first comment opens its detail with both its own id and its list's id.
        list.listView.performItemClick(null, 0, 0);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(ActivityCommentDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("m01", detail.getStringExtra("commentId"));
        assertEquals("101", detail.getStringExtra("bookListId"));
    }

    @Test
    public void showsTheCommentAndPagesItsReplies() throws Exception {
        final ActivityCommentDetail detail = open("m01", "101");
        assertEquals("小鹿", detail.nameView.getText().toString());
        assertEquals("这份书单太全了，收藏！ 《聊斋志异》", detail.contentView.getText().toString());
        // Replies come in pages of 10, and each reply row names who replied to whom.
        until(() -> detail.adapter.getCount() == 10);
        View first = detail.adapter.getView(0, null, detail.listView);
        assertEquals("青灯 回复 小鹿", ((TextView) first.findViewById(R.id.booklist_reply_name)).getText().toString());

        // scrollToEnd reports the idle scroll state, which loads the last 2 replies and turns the
        // footer to END.
        scrollToEnd(detail.listView);
        until(() -> detail.adapter.getCount() == 12);
        assertEquals("END", detail.footerTextTv.getText().toString());
    }

    @Test
    public void repliesToTheCommentAndToAReply() throws Exception {
        final ActivityCommentDetail detail = open("m01", "101");
        until(() -> detail.adapter.getCount() == 10);
        EditText input = (EditText) detail.findViewById(R.id.booklist_reply_input);
        input.setText("我也来一句");
        detail.findViewById(R.id.booklist_reply_send).performClick();
        // Replying to the comment adds one row, and the comment's reply count text becomes 13.
        until(() -> detail.adapter.getCount() == 11);
        assertEquals("13", detail.commentNumView.getText().toString());

        // Tapping a reply row makes that reply's author the target, shown in the input's hint.
        detail.adapter.getView(1, null, detail.listView).performClick();
        assertEquals("回复 老书虫", input.getHint().toString());
        input.setText("同意");
        detail.findViewById(R.id.booklist_reply_send).performClick();
        until(() -> detail.adapter.getCount() == 12);
        // The new reply is appended last, at index 11, with replyTo set to the tapped reply's
        // author.
        assertEquals("老书虫", ((BeanReply) detail.adapter.getItem(11)).replyTo);
    }

    @Test
    public void likesOnce() throws Exception {
        final ActivityCommentDetail detail = open("m01", "101");
        // The first like raises the count to 4 and shows the success toast.
        detail.likeNumView.performClick();
        until(() -> "4".equals(detail.likeNumView.getText().toString()));
        assertEquals(detail.getString(R.string.booklist_detail_do_like_sucess), ShadowToast.getTextOfLatestToast());

        // A second like only shows the already-liked toast and leaves the count at 4.
        detail.likeNumView.performClick();
        until(() -> detail.getString(R.string.booklist_detail_has_do_like).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("4", detail.likeNumView.getText().toString());
    }

    @Test
    public void deletesTheUsersOwnComment() throws Exception {
        // Comment m02 on list 124 is the local user's own, so a long press on its header opens a
        // menu dialog.
        final ActivityCommentDetail detail = open("m02", "124");
        detail.headTopLayout.performLongClick();
        // The menu's ListView is the first child of the dialog's content view, and its first item
        // deletes the comment.
        ListView menu = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        menu.performItemClick(null, 0, 0);
        until(() -> detail.emptyView.getVisibility() == View.VISIBLE);
        assertEquals(detail.getString(R.string.booklist_detail_has_no_comment), detail.emptyTextView.getText().toString());

        // Finishing after a delete returns RESULT_OK with isDelete set to "true", and reopening
        // the id finds no comment on the server.
        detail.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals("true", shadowOf(detail).getResultIntent().getStringExtra("isDelete"));
        assertEquals(null, open("m02", "124").comment);
    }

    @Test
    public void othersCommentsHaveNoMenuAndUnknownOnesShowTheEmptyState() throws Exception {
        ActivityCommentDetail detail = open("m01", "101");
        // A comment by another user opens no dialog on long press.
        detail.headTopLayout.performLongClick();
        assertEquals(null, ShadowDialog.getLatestDialog());

        detail = open("m99", "101");
        assertEquals(detail.getString(R.string.booklist_detail_has_no_comment), detail.emptyTextView.getText().toString());
    }

    @Test
    public void stoppedServerTurnsTheFooterIntoARetry() throws Exception {
        // With the server stopped, the footer shows the error text and no comment is loaded.
        server.stop();
        final ActivityCommentDetail detail = Robolectric.buildActivity(ActivityCommentDetail.class,
                new Intent().putExtra("commentId", "m01").putExtra("bookListId", "101")).setup().get();
        until(() -> detail.getString(R.string.cloud_note_error).equals(detail.footerTextTv.getText().toString()));
        assertEquals(null, detail.comment);
    }
}
