/*
 * Shows one booklist comment with its paged replies, and lets the user like it, reply to it or to
 * one of its replies, or delete it if they wrote it. Reply pages are fetched in requestPage, and
 * onResponse2 parses each response. It fills the comment header through bindCommentData and
 * appends the replies to the adapter, or switches to an empty state when no comment comes back.
 * The loaded comment, bookListId and replyState are shared by the click handlers, the delete flow
 * and finish. finish reports the final reply count, like count, id and deleted flag back to the
 * calling screen.
 */
package com.torbedor.iReader.online.ui.booklist.Comment;

import net.HttpCallback;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.online.ui.booklist.detail.AbsActivityDetailLoadMore;
import com.torbedor.iReader.online.ui.booklist.detail.BeanReplenishBook;
import com.torbedor.iReader.online.ui.booklist.detail.ViewReplenishContainer;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import com.torbedor.iReader.uploadicon.AvatartFrameView;

import d7.BookListShareHelper;

import ee.BitmapUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import commentdetail.BeanComment;
import commentdetail.BeanReply;
import commentdetail.CommentReplyAdapter;

import booklist.BaseListAdapter;
import booklist.BookListParser;
import booklist.BookListRequest;
import booklist.BookListUtil;

/**
 * 书单评论详情页
 */
public class ActivityCommentDetail extends AbsActivityDetailLoadMore {

    /**
     * Id of the comment shown here, taken from the launching intent; it is the default reply
     * parent and the key for fetching replies and liking.
     */
    public String commentId;

    /**
     * Assigned in initViews, so the lifecycle forwarders below check it for null before use.
     */
    public ViewReplenishContainer replenishContainer;

    public class ExtraKeys {
        public static final String KEY_AUTHOR = "author";
        public static final String KEY_CMNT_ID = "cmnt_id";
        public static final String KEY_BOOK_NAME = "book_name";
        public static final String KEY_BOOK_ID = "book_id";
        public static final String KEY_NICK_NAME = "nick_name";
    }

    /**
     * Compared case-insensitively with "true" in bindCommentData; onCreate overwrites it with the
     * extra, so a missing extra leaves the source-booklist label hidden.
     */
    public String isShowTitle = "false";

    /**
     * Written into bookListId once the comment is gone (not returned or deleted), and handed to
     * replenishContainer in place of the real id.
     */
    public static final String INVALIDATE_FLAG = "invalidate";
    /**
     * Kept as the string "true" or "false" and returned to the caller in finish under "isDelete";
     * only a successful delete sets it to "true".
     */
    public String isDeleted = "false";

    public String bookListName;

    /**
     * Only the value "yes", in any letter case, makes the reply editor visible in initViews.
     */
    public String canAdd;

    /**
     * Tracks where the next post goes: TYPE_COMMENT targets the comment itself with parentId equal
     * to commentId, and TYPE_REPLY targets a reply whose id and list position are stored.
     */
    public class ReplyState {
        public static final int TYPE_COMMENT = 1;
        public static final int TYPE_REPLY = 2;
        public int replyType = TYPE_COMMENT;
        public int replyPosition;
        public String parentId;

        /**
         * Points the next post back at the comment itself; it reads commentId from the outer
         * activity, so it is only meaningful after onCreate has stored it.
         */
        public void resetReply() {
            replyPosition = 0;
            parentId = commentId;
            replyType = TYPE_COMMENT;
        }
    }

    /**
     * Created in onCreate after super.onCreate returns, so it is null while the base class is
     * still setting up.
     */
    public ReplyState replyState;

    public AvatartFrameView avatarView;
    public TextView nameView;
    public TextView timeView;
    public TextView contentView;
    public TextView commentNumView;
    public TextView likeNumView;
    public TextView emptyTextView;
    public TextView fromBooklistNameView;

    /**
     * Null until onResponse2 parses a comment, which is why the like, long-press, count and finish
     * paths all check it first.
     */
    public BeanComment comment;
    public LinearLayout commentDetailItem;
    public LinearLayout headTopLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initViews reads bookListId, bookListName and canAdd, so these extras are stored before
        // super.onCreate runs.
        Intent intent = getIntent();
        commentId = intent.getStringExtra("commentId");
        bookListName = intent.getStringExtra("bookListName");
        bookListId = intent.getStringExtra("bookListId");
        canAdd = intent.getStringExtra("canAdd");
        isShowTitle = intent.getStringExtra("isShowTitle");
        super.onCreate(savedInstanceState);
        // The reply target starts as the comment itself, and the editor gets the same parent id so
        // that a first post is a top-level reply.
        replyState = new ReplyState();
        replyState.parentId = commentId;
        replenishContainer.setParentId(replyState.parentId);
    }

    /**
     * Clears any reply-to-reply state, empties the input and restores the default comment hint.
     */
    private void resetReplyInput() {
        replyState.resetReply();
        replenishContainer.setEtvText("");
        replenishContainer.setEditHit(APP.getString(R.string.booklist_detail_input_comment));
    }

    /**
     * Opens the editor aimed at the comment itself; unlike resetReplyInput it keeps the current
     * text and hint.
     */
    private void prepareReply() {
        replenishContainer.showEditor(true, true);
        replyState.parentId = commentId;
        replenishContainer.setParentId(replyState.parentId);
        replyState.replyType = ReplyState.TYPE_COMMENT;
    }

    /**
     * Binds the header views and configures the reply editor with the booklist id and name that
     * onCreate has already read.
     */
    private void initViews() {
        avatarView = (AvatartFrameView) findViewById(R.id.comment_avatar_iv);
        avatarView.setImageResource(R.drawable.profile_default_avatar);
        nameView = (TextView) findViewById(R.id.comment_name_tv);
        timeView = (TextView) findViewById(R.id.comment_time_tv);
        contentView = (TextView) findViewById(R.id.comment_content_tv);
        commentNumView = (TextView) findViewById(R.id.comment_num_tv);
        likeNumView = (TextView) findViewById(R.id.comment_like_num_tv);
        fromBooklistNameView = (TextView) findViewById(R.id.from_booklist_name_tv);
        emptyView = findViewById(R.id.booklist_channel_no_net);
        emptyTextView = (TextView) findViewById(R.id.default_tv);
        commentDetailItem = (LinearLayout) findViewById(R.id.booklist_comment_detail_item);
        headTopLayout = (LinearLayout) findViewById(R.id.comment_detail_head_top_ll);
        replenishContainer = (ViewReplenishContainer) findViewById(R.id.replenish_container_ll);
        replenishContainer.setBookListIdAndName(bookListId, bookListName);

        // A null canAdd fails the comparison safely and hides the editor.
        if ("yes".equalsIgnoreCase(canAdd)) {
            replenishContainer.setReplenishVisibility(View.VISIBLE);
        } else {
            replenishContainer.setReplenishVisibility(View.GONE);
        }
        commentDetailItem.setBackgroundColor(APP.getResources().getColor(R.color.color_common_window_background));
    }

    /**
     * Wrapped in runOnUiThread so it can be called from onResponse2 as well as from the UI thread.
     */
    private void bindCommentData(final BeanComment comment) {
        runOnUiThread(new Runnable() {

            @Override
            @SuppressLint("SetTextI18n")
            public void run() {
                if (comment != null) {
                    // Tapping the source label opens the booklist by the current bookListId.
                    if ("true".equalsIgnoreCase((isShowTitle))) {
                        fromBooklistNameView.setVisibility(View.VISIBLE);
                        fromBooklistNameView.setText(APP.getString(R.string.booklist_detail_from) + ":" + bookListName);
                        fromBooklistNameView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BookListShareHelper.openBookList(ActivityCommentDetail.this, bookListId);
                            }
                        });
                    }

                    nameView.setText(comment.nickName);
                    timeView.setText(BookListUtil.formatTime(comment.time));
                    contentView.setText(comment.getContent());
                    // The count is turned into a string first, because TextView.setText(int) would
                    // treat the number as a string resource id.
                    commentNumView.setText(comment.replyCount + "");
                    likeNumView.setText(comment.likeCount + "");

                    // The cache key is the image directory plus the avatar URL; it is stored as a
                    // view tag so a late response for an older URL can be told apart.
                    String key = PATH.getImageSaveDir() + comment.avatarUrl;
                    avatarView.setTag(R.id.bitmap_str_key, key);

                    VolleyLoader.getInstance().get(comment.avatarUrl, key, new ImageListener() {
                        @Override
                        public void onErrorResponse(ErrorVolley error) {
                        }

                        @Override
                        public void onResponse(ImageContainer response, boolean isImmediate) {
                            // Empty bitmaps are skipped and the default avatar set in initViews
                            // stays.
                            if (BitmapUtil.isEmpty(response.mBitmap)) {
                                return;
                            }
                            // Only a response whose cache key still matches the view's tag is
                            // drawn, so a stale load can't overwrite a newer avatar.
                            if (response.mCacheKey.equals(avatarView.getTag(R.id.bitmap_str_key))) {
                                avatarView.setImageBitmap(response.mBitmap);
                            }
                        }
                    });
                    avatarView.setFrame(comment.avatarFrame);
                }
            }
        });
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.booklist_comment_detail);
        initViews();
    }

    /**
     * Adds this screen's click handlers after the base setup; the views exist because
     * setContentLayout has run initViews.
     */
    @Override
    public void setupScrollListener() {
        super.setupScrollListener();

        // Tapping the reply count or the header opens the editor aimed at the comment itself.
        commentNumView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                prepareReply();
            }
        });

        headTopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareReply();
            }
        });

        // A like is sent for commentId; the count shown is updated locally rather than reloaded.
        likeNumView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BookListRequest request = new BookListRequest();
                HttpCallback listener = new HttpCallback() {

                    @Override
                    public void onHttpEvent(int what, Object obj) {
                        // Only event 5 with a body is handled. "OK" in msg counts as success, code
                        // "31201" shows the already-liked toast, and a parse failure or missing
                        // field shows that same toast.
                        switch (what) {
                        case 5:
                            if (obj != null) {
                                String result = (String) obj;
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    if (("OK".equalsIgnoreCase(jsonObject
                                            .getString("msg")))) {
                                        APP.showToast(APP.getString(R.string.booklist_detail_do_like_sucess));
                                        likeNumView.post(new Runnable() {
                                            @Override
                                            @SuppressLint("SetTextI18n")
                                            public void run() {
                                                if (comment != null) {
                                                    // Adds one to the stored count, for example 4
                                                    // becomes 5. The update is posted to likeNumView so
                                                    // it runs on the UI thread.
                                                    comment.likeCount = ++comment.likeCount;
                                                    likeNumView.setText(comment.likeCount + "");
                                                }
                                            }
                                        });
                                    } else if (jsonObject.getString("code").equalsIgnoreCase("31201")) {
                                        APP.showToast(APP.getString(R.string.booklist_detail_has_do_like));
                                    }
                                } catch (Exception e) {
                                    APP.showToast(APP.getString(R.string.booklist_detail_has_do_like));
                                }
                            }
                            break;
                        }
                    }
                };
                request.likeComment(bookListId, commentId, listener);
            }
        });

        // Long press opens the delete menu only for the signed-in user's own comment. It always
        // returns true, so the press is consumed even when no menu appears.
        headTopLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                if (comment == null) {
                    return true;
                }

                // 不是自己评论的, 返回
                String author = comment.userName;
                String userName = Account.getInstance().getUserName();

                if (!BookListUtil.isSameUser(author, userName)) {
                    return true;
                }

                showCommentMenu(comment);

                return true;
            }
        });
    }

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(APP.getString(R.string.booklist_detail_comment));
    }

    /**
     * The reply adapter starts with no items and is filled by appendItems as pages arrive.
     */
    @Override
    public BaseListAdapter createAdapter() {
        adapter = new CommentReplyAdapter(this, null, "", bookListId);
        return adapter;
    }

    @Override
    public void finish() {
        // A result is set only once a comment has loaded; otherwise the caller gets the default
        // result.
        if (comment != null) {
            // 有评论则传相关属性到列表页
            Intent intent = new Intent();
            intent.putExtra("commentCount", comment.replyCount);
            intent.putExtra("doLike", comment.likeCount);
            intent.putExtra("commentId", comment.id);
            intent.putExtra("isDelete", isDeleted);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The editor receives the data for result code 1, and for request code 28672 it learns
        // whether that request succeeded. Both run before the base class sees the result.
        if (resultCode == 1) {
            replenishContainer.onResultData(data);
        }
        if (requestCode == 28672) {
            replenishContainer.onRequestResult(resultCode == RESULT_OK);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each page of replies is fetched by commentId and page index, and the response is delivered
     * to the given listener.
     */
    @Override
    public void requestPage(final int pageIndex, final HttpCallback listener) {
        BookListRequest request = new BookListRequest();
        request.requestReplies(commentId, pageIndex, listener);
    }

    /**
     * Any parse failure is swallowed by the empty catch, including a missing body, which throws on
     * body.optJSONObject. The screen then stays as it was.
     */
    @Override
    public void onResponse2(Object obj) {
        if (obj != null) {
            String result = (String) obj;
            try {
                final JSONObject jsonObject = new JSONObject(result);

                if (("OK".equalsIgnoreCase(jsonObject
                        .getString("msg")))) {
                    JSONObject body = jsonObject.optJSONObject("body");

                    JSONObject cmntObj = body.optJSONObject("cmnt");
                    comment = BookListParser.parseComment(cmntObj);
                    // A successful response without a parsable comment means it no longer exists.
                    // The list and header are cleared on the UI thread, and the editor is pointed
                    // at INVALIDATE_FLAG.
                    if (comment == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bookListId = INVALIDATE_FLAG;
                                bookListName = "";
                                commentDetailItem.removeAllViews();
                                listView.setAdapter(null);
                                listView.setVisibility(View.GONE);
                                emptyTextView.setText(APP.getString(R.string.booklist_detail_has_no_comment));
                                emptyView.setVisibility(View.VISIBLE);
                                replenishContainer.setBookListIdAndName(bookListId, bookListName);
                            }
                        });

                        return;
                    }

                    // The comment's reply count becomes the base class's total, so a comment with
                    // 12 replies sets totalCount to 12.
                    totalCount = comment.replyCount;
                    bindCommentData(comment);
                    JSONArray replysObj = body
                            .optJSONArray("reply_list");
                    if (replysObj != null) {
                        // An empty reply array ends loading. A missing array does nothing, and the
                        // header is still bound.
                        if (replysObj.length() == 0) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    onLoadEnd();
                                }
                            });
                        } else {
                            // The whole body is parsed, not just the array; the adapter keeps the
                            // parsed reply as context, and its nested list is appended and
                            // counted.
                            final BeanReply reply = BookListParser.parseReply(body);
                            ArrayList<BeanReply> replys = reply.replies;
                            ((CommentReplyAdapter) adapter).setReply(reply);
                            if (replys != null) {
                                appendItems(replys);
                                onItemsCounted(replys.size());
                            }
                        }
                    }

                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * 删除书单评论的一条评论
     */
    public void deleteComment(final BeanComment comment) {
        if (comment == null) {
            return;
        }
        ArrayList<BeanReplenishBook> books = comment.books;

        String bookId = "";
        if (books != null && books.size() > 0) {
            bookId = books.get(0).mBookId;

            BookListRequest request = new BookListRequest();
            HttpCallback listener = new HttpCallback() {

                @Override
                public void onHttpEvent(int what, Object obj) {
                    // Event 0 is treated as a failure. Event 5 succeeds only when code is 0, and
                    // any other code shows the server's msg text.
                    switch (what) {
                    case 0:
                        APP.showToast(APP.getString(R.string.booklist_detail_delete_fail));
                        break;
                    case 5:
                        if (obj == null) {
                            APP.showToast(APP.getString(R.string.booklist_detail_delete_fail));
                        } else {
                            String result = (String) obj;
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int code = jsonObject.getInt("code");
                                if (code == 0) {
                                    APP.showToast(APP.getString(R.string.booklist_detail_delete_sucess));
                                    // Marked before the UI reset so that finish reports the
                                    // deletion even if the user leaves right away.
                                    isDeleted = "true";
                                    // The view reset is posted to the app's current handler, which
                                    // mirrors the missing-comment branch of onResponse2.
                                    APP.getCurrHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            bookListId = INVALIDATE_FLAG;
                                            bookListName = "";
                                            commentDetailItem.removeAllViews();
                                            listView.setAdapter(null);
                                            listView.setVisibility(View.GONE);
                                            emptyTextView.setText(APP.getString(R.string.booklist_detail_has_no_comment));
                                            emptyView.setVisibility(View.VISIBLE);
                                            replenishContainer.setBookListIdAndName(bookListId, bookListName);
                                        }
                                    });
                                } else {
                                    APP.showToast(jsonObject.getString("msg"));
                                }

                            } catch (JSONException e) {
                                LOG.e(e);
                                APP.showToast(APP.getString(R.string.booklist_detail_delete_fail));
                            }
                        }
                        break;
                    default:
                        break;
                    }
                }
            };
            request.deleteComment(bookListId, bookId, listener);
        }

    }

    /**
     * 评论数减一, 最小为0
     */
    public void decreaseCommentCount() {
        runOnUiThread(new Runnable() {
            @Override
            @SuppressLint("SetTextI18n")
            public void run() {
                if (comment != null) {
                    int num = comment.replyCount - 1 < 0 ? 0 : comment.replyCount - 1;
                    comment.replyCount = num;
                    commentNumView.setText(num + "");
                }
            }
        });
    }

    /**
     * Aims the next post at a specific reply: its id becomes the parent, its list position is
     * stored, and the hint names the reply's author.
     */
    public void replyToComment(BeanReply reply, int position) {
        replyState.parentId = reply.id;
        replyState.replyType = ReplyState.TYPE_REPLY;
        replyState.replyPosition = position;
        replenishContainer.setParentId(replyState.parentId);
        replenishContainer.setEditHit(APP.getString(R.string.booklist_detail_comment_reply) + " " + reply.nickName);
        replenishContainer.showEditor(true, true);
    }

    /**
     * Builds a one-entry menu whose key 1 stands for delete. The clicked item's id l, cast to int,
     * is matched against that key.
     */
    public void showCommentMenu(final BeanComment comment) {
        Map<Integer, String> datas = new ArrayMap<>();
        datas.put(1, APP.getString(R.string.local_item_delete));
        mListDialogHelper = new ListDialogHelper(ActivityCommentDetail.this, datas);
        OnZYItemClickListener listener = new OnZYItemClickListener() {
            @Override
            public void onItemClick(ZYDialog zyDialog, AdapterView<?> adapterView, View view, int i, long l) {
                mListDialogHelper.updateView(i);
                int id = (int) l;
                switch (id) {
                case 1:
                    deleteComment(comment);
                    break;
                }
            }
        };
        mListDialogHelper.buildDialogSys(ActivityCommentDetail.this, listener).show();
    }

    /**
     * Passes multi-window changes on to the editor once it exists.
     */
    @Override
    public void onCustomMultiWindowChanged(boolean isInMultiWindow) {
        super.onCustomMultiWindowChanged(isInMultiWindow);
        if (replenishContainer != null) {
            this.replenishContainer.onMultiWindowChanged(isInMultiWindow);
        }
    }

    /**
     * Notifies the editor after the base pause handling.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (replenishContainer != null) {
            this.replenishContainer.onActivityPause();
        }
    }

    /**
     * Notifies the editor after the base resume handling.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (replenishContainer != null) {
            this.replenishContainer.onActivityResume();
        }
    }
}
