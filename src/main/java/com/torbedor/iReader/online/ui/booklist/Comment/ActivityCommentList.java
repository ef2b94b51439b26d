/*
 * Shows the comments of the book list whose id arrives as the "bookListId" extra, as plain rows of
 * nickname and text, and opens ActivityCommentDetail for a tapped comment. The comments are
 * requested again on every onResume, so returning from a detail refreshes the list. Each answer
 * rebuilds the comments and the row texts together, so list positions match comment indexes. Every
 * answer also sets the result to the current comment count.
 */
package com.torbedor.iReader.online.ui.booklist.Comment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.app.ui.ActivityBase;

import net.HttpCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import booklist.BookListParser;
import booklist.BookListRequest;
import commentdetail.BeanComment;

/**
 * The comments of a book list (BookListInviteHelper.openComment); a tap opens one with its replies. It answers
 * request 4355 with "commentCount".
 */
public class ActivityCommentList extends ActivityBase {
    public ListView listView;
    public TextView emptyView;
    public final ArrayList<BeanComment> comments = new ArrayList<BeanComment>();

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(R.string.booklist_comment_list_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.booklist_comment_list);
        listView = (ListView) findViewById(R.id.booklist_comment_list);
        emptyView = (TextView) findViewById(R.id.booklist_comment_empty);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The detail screen gets a copy of this screen's intent, so extras such as
                // bookListId carry over, plus the tapped comment's id.
                Intent intent = new Intent(getIntent()).setClass(ActivityCommentList.this, ActivityCommentDetail.class);
                intent.putExtra("commentId", comments.get(position).id);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        new BookListRequest().requestComments(getIntent().getStringExtra("bookListId"), new HttpCallback() {
            @Override
            public void onHttpEvent(int event, Object data) {
                ArrayList<String> rows = new ArrayList<String>();
                // Cleared before parsing; a failure partway through keeps only the comments parsed
                // so far, with the rows kept in step.
                comments.clear();
                try {
                    JSONArray array = new JSONObject(String.valueOf(data)).getJSONObject("body").getJSONArray("comments");
                    for (int i = 0; i < array.length(); i++) {
                        BeanComment comment = BookListParser.parseComment(array.getJSONObject(i));
                        comments.add(comment);
                        rows.add(comment.nickName + "：" + comment.getContent());
                    }
                } catch (Exception e) {
                    // The rows parsed before the failure stay shown; the error text appears only
                    // when the list ends up empty.
                    emptyView.setText(R.string.tip_net_error);
                }
                listView.setAdapter(new ArrayAdapter<String>(ActivityCommentList.this, android.R.layout.simple_list_item_1, rows));
                // Set on each answer, including a failed one, where the count is the number of
                // comments parsed, possibly 0.
                setResult(RESULT_OK, new Intent().putExtra("commentCount", comments.size()));
            }
        });
    }
}
