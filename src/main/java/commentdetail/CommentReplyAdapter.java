/*
 * Adapts a list of BeanReply items to rows showing who replied to whom, the text and a formatted
 * time. setReply supplies the parent comment, whose author name is the fallback addressee. A tap
 * hands the reply and its position to the hosting ActivityCommentDetail.
 */
package commentdetail;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.online.ui.booklist.Comment.ActivityCommentDetail;

import java.util.ArrayList;

import booklist.BaseListAdapter;
import booklist.BookListUtil;

/** The replies to a comment; a tap on one answers it. */
public class CommentReplyAdapter extends BaseListAdapter<BeanReply> {
    /**
     * Must be set through setReply before any reply with an empty replyTo is drawn, because
     * getView reads its nickName.
     */
    private BeanReply mComment;

    public CommentReplyAdapter(Activity activity, ArrayList<BeanReply> replies, String bookName, String bookListId) {
        super(activity, replies);
    }

    /** The comment the replies belong to: a reply with no replyTo answers its author. */
    public void setReply(BeanReply comment) {
        mComment = comment;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when given and only inflates a new one otherwise.
        View row = convertView != null ? convertView : View.inflate(mActivity, R.layout.booklist_reply_item, null);
        final BeanReply reply = getItem(position);
        // A null or empty replyTo means the reply answers the comment's author, so the name comes
        // from mComment.
        String to = reply.replyTo == null || reply.replyTo.isEmpty() ? mComment.nickName : reply.replyTo;
        ((TextView) row.findViewById(R.id.booklist_reply_name)).setText(mActivity.getString(R.string.booklist_reply_to, reply.nickName, to));
        ((TextView) row.findViewById(R.id.booklist_reply_content)).setText(reply.content);
        ((TextView) row.findViewById(R.id.booklist_reply_time)).setText(BookListUtil.formatTime(reply.time));
        // The cast requires the adapter's activity to be an ActivityCommentDetail; the position is
        // passed along with the reply.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityCommentDetail) mActivity).replyToComment(reply, position);
            }
        });
        return row;
    }
}
