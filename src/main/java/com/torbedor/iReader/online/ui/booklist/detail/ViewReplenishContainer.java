/*
 * A reply bar for ActivityCommentDetail, which it casts its context to. It sends the input as a
 * reply to the shown comment, or to the reply of mParentId. On success it appends the parsed reply
 * to the activity's adapter and raises the shown reply count. The book button starts
 * ActivityBookListAddBook for a result with REQUEST_PICK_BOOK, passing the list's id and name.
 * onResultData and onRequestResult take that result: they put the picked name into the input and
 * bring the keyboard back. Before setBookListIdAndName is called, the button sends id 0 and no
 * name.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.online.ui.booklist.ActivityBookListAddBook;
import com.torbedor.iReader.online.ui.booklist.Comment.ActivityCommentDetail;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.UiUtil;

import net.HttpCallback;

import org.json.JSONObject;

import java.util.ArrayList;

import booklist.BookListParser;
import booklist.BookListRequest;
import commentdetail.BeanReply;

/**
 * The reply bar under a comment: an input sent as a reply to the comment or to the reply of parentId, and (when
 * the list takes suggestions) a button to pick one of the user's books, whose name goes into the text.
 */
public class ViewReplenishContainer extends LinearLayout {
    /**
     * Request code for the pick screen, by which its result is told apart in the activity.
     */
    public static final int REQUEST_PICK_BOOK = 28672;

    private EditText mInput;
    private View mBookView;
    private String mParentId;
    private String mBookListId;
    private String mBookListName;

    public ViewReplenishContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mInput = (EditText) findViewById(R.id.booklist_reply_input);
        mBookView = findViewById(R.id.booklist_reply_book);
        mBookView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An id that is not a number, or is null, is logged and sent as 0 instead of
                // stopping the pick.
                int bookListId = 0;
                try {
                    bookListId = Integer.parseInt(mBookListId);
                } catch (NumberFormatException e) {
                    LOG.e(e);
                }
                Intent intent = new Intent(getContext(), ActivityBookListAddBook.class);
                intent.putExtra("BOOK_LIST_ID", bookListId);
                intent.putExtra("BOOK_LIST_NAME", mBookListName);
                intent.putExtra("FROM_SOURCE", 1);
                ((ActivityCommentDetail) getContext()).startActivityForResult(intent, REQUEST_PICK_BOOK);
            }
        });
        findViewById(R.id.booklist_reply_send).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        final ActivityCommentDetail activity = (ActivityCommentDetail) getContext();
        // The text is sent as typed, without trimming.
        new BookListRequest().replyComment(activity.commentId, mParentId, mInput.getText().toString(), new HttpCallback() {
            @Override
            public void onHttpEvent(int event, Object data) {
                // Only event 5 with data counts as an answer; any other event shows the network
                // error.
                if (event != 5 || data == null) {
                    APP.showToast(R.string.tip_net_error);
                    return;
                }
                try {
                    JSONObject json = new JSONObject((String) data);
                    // getInt and getString throw when a field is missing, which lands in the catch
                    // and shows the network error.
                    if (json.getInt("code") != 0) {
                        APP.showToast(json.getString("msg"));
                        return;
                    }
                    ArrayList<BeanReply> reply = new ArrayList<BeanReply>();
                    reply.add(BookListParser.parseReplyItem(json.getJSONObject("body")));
                    activity.adapter.appendData(reply);
                    activity.adapter.notifyDataSetChanged();
                    // The counter is raised locally by one per sent reply instead of being
                    // reloaded from the server.
                    activity.comment.replyCount++;
                    activity.commentNumView.setText(String.valueOf(activity.comment.replyCount));
                    // Cleared only after success, so a failed send keeps the text for another try.
                    mInput.setText("");
                    UiUtil.hideVirtualKeyboard(getContext(), mInput);
                } catch (Exception e) {
                    APP.showToast(R.string.tip_net_error);
                }
            }
        });
    }

    public void setParentId(String parentId) {
        mParentId = parentId;
    }

    public void setEtvText(String text) {
        mInput.setText(text);
    }

    public void setEditHit(String hint) {
        mInput.setHint(hint);
    }

    /** Shows the bar; with focus the input takes the keyboard. */
    public void showEditor(boolean show, boolean focus) {
        setVisibility(show ? VISIBLE : GONE);
        if (show && focus) {
            mInput.requestFocus();
            UiUtil.requestVirtualKeyboard(getContext(), mInput);
        }
    }

    public void setBookListIdAndName(String bookListId, String bookListName) {
        mBookListId = bookListId;
        mBookListName = bookListName;
    }

    public void setReplenishVisibility(int visibility) {
        mBookView.setVisibility(visibility);
    }

    /** The book picked in ActivityBookListAddBook: its name goes into the text. */
    public void onResultData(Intent data) {
        // Appended at the end inside 《》 title marks; a missing bookName extra appends 《null》.
        mInput.append("《" + data.getStringExtra("bookName") + "》");
    }

    /** Back from the pick screen: the input takes the keyboard again. */
    public void onRequestResult(boolean ok) {
        // The ok flag is not read; the bar is shown and focused either way.
        showEditor(true, true);
    }

    public void onMultiWindowChanged(boolean isInMultiWindow) {
        // A multi-window change and a pause both hide the keyboard, and onActivityResume does
        // nothing to bring it back.
        UiUtil.hideVirtualKeyboard(getContext(), mInput);
    }

    public void onActivityPause() {
        UiUtil.hideVirtualKeyboard(getContext(), mInput);
    }

    public void onActivityResume() {
    }
}
