/*
 * Turns decoded JSON bodies from the book-list server into beans, mostly with opt getters. A
 * missing key then gives 0, an empty string or the stated default instead of an exception.
 * parseDetail fills a list's own fields. parseBooks and parseReplenishBooks fill book beans
 * through the shared book helper. parseComment and parseReply build comments with their attached
 * books and replies.
 */
package booklist;

import com.torbedor.iReader.online.ui.booklist.detail.AbsActivityDetail.BookDetailJsonKeys;
import com.torbedor.iReader.online.ui.booklist.detail.AbsActivityDetail.BookInfoJsonKeys;
import com.torbedor.iReader.online.ui.booklist.detail.AbsActivityDetail.BookListJsonKeys;
import com.torbedor.iReader.online.ui.booklist.detail.AbsBeanDetail;
import com.torbedor.iReader.online.ui.booklist.detail.BeanDetail;
import com.torbedor.iReader.online.ui.booklist.detail.BeanDetailBook;
import com.torbedor.iReader.online.ui.booklist.detail.BeanReplenishBook;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import commentdetail.BeanComment;
import commentdetail.BeanReply;

/** Reads the book-list server's answers about one list and its comments into their beans. */
public class BookListParser {

    /** The list's own part of a detail body (not its books). */
    public static BeanDetail parseDetail(JSONObject body) {
        BeanDetail detail = new BeanDetail();
        // A missing type defaults to 1.
        detail.mType = body.optInt(BookListJsonKeys.TYPE, 1);
        detail.mCreateTime = body.optString(BookListJsonKeys.CREATE_TIME);
        detail.mStatus = body.optString(BookListJsonKeys.STATUS);
        detail.mFavNum = body.optInt("fav_num");
        detail.mCommentNum = body.optInt(BookListJsonKeys.COMMENT_NUM);
        detail.mLikeNum = body.optInt(BookListJsonKeys.LIKE);
        JSONArray tags = body.optJSONArray(BookListJsonKeys.TAGS);
        StringBuilder tag = new StringBuilder();
        // Joins the tags with single spaces, so ["love","city"] gives "love city". An absent or
        // empty array leaves mTag empty.
        for (int i = 0; tags != null && i < tags.length(); i++) {
            tag.append(i > 0 ? " " : "").append(tags.optString(i));
        }
        detail.mTag = tag.toString();
        // The fields the owner can edit go into mBeanUpdate. BookListRequest reads mId, mCanAdd
        // and mIsPublic back from there for its update and settings requests.
        detail.mBeanUpdate.mId = body.optString("id");
        detail.mBeanUpdate.mName = body.optString(BookListJsonKeys.NAME);
        detail.mBeanUpdate.mDescription = body.optString(BookListJsonKeys.DESCRIPTION);
        detail.mBeanUpdate.mCanAdd = body.optString(BookListJsonKeys.CAN_ADD);
        detail.mBeanUpdate.mIsPublic = body.optString(BookListJsonKeys.IS_PUBLIC);
        detail.mBeanUpdate.mTotalBookCount = body.optInt(BookListJsonKeys.TOTAL_BOOKS);
        return detail;
    }

    public static ArrayList<AbsBeanDetail> parseBooks(JSONArray array) {
        ArrayList<AbsBeanDetail> books = new ArrayList<AbsBeanDetail>();
        for (int i = 0; i < array.length(); i++) {
            BeanDetailBook book = book(array.optJSONObject(i), new BeanDetailBook());
            // Only list books get a description, read from the same entry; suggested books from
            // parseReplenishBooks carry none.
            book.mBookIntruduce = array.optJSONObject(i).optString(BookInfoJsonKeys.DESCRIPTION);
            books.add(book);
        }
        return books;
    }

    public static ArrayList<BeanReplenishBook> parseReplenishBooks(JSONArray array) {
        ArrayList<BeanReplenishBook> books = new ArrayList<BeanReplenishBook>();
        // A missing array yields an empty list, not null.
        for (int i = 0; array != null && i < array.length(); i++) {
            books.add(book(array.optJSONObject(i), new BeanReplenishBook()));
        }
        return books;
    }

    public static ReplenishResult parseReplenish(JSONObject body) {
        ReplenishResult result = new ReplenishResult();
        result.bookCount = body.optInt("book_count");
        result.extraCount = body.optInt("extra_count");
        result.books = parseReplenishBooks(body.optJSONArray("books"));
        return result;
    }

    /** Null when there is no comment. */
    public static BeanComment parseComment(JSONObject json) {
        // An absent object or an empty id counts as no comment, so callers get null rather than a
        // blank bean.
        if (json == null || json.optString("id").isEmpty()) {
            return null;
        }
        BeanComment comment = new BeanComment();
        comment.id = json.optString("id");
        comment.userName = json.optString(BookListJsonKeys.USER_NAME);
        comment.nickName = json.optString(BookDetailJsonKeys.NICK_NAME);
        comment.avatarUrl = json.optString(BookListJsonKeys.AVATAR);
        comment.avatarFrame = json.optInt("avatar_frame");
        comment.content = json.optString("content");
        comment.time = json.optString("time");
        comment.replyCount = json.optInt("reply_num");
        comment.likeCount = json.optInt(BookDetailJsonKeys.LIKE_NUM);
        // Books attached to a comment reuse the suggested-book bean; an absent array gives an
        // empty list.
        comment.books = parseReplenishBooks(json.optJSONArray(BookListJsonKeys.BOOKS));
        return comment;
    }

    /** The replies of a page (body with "cmnt" and "reply_list") under their comment. */
    public static BeanReply parseReply(JSONObject body) {
        BeanReply page = new BeanReply();
        // The page takes its id and nickname from the parent comment under "cmnt", so that object
        // must be present. Each "reply_list" entry becomes a child bean.
        JSONObject comment = body.optJSONObject("cmnt");
        page.id = comment.optString("id");
        page.nickName = comment.optString(BookDetailJsonKeys.NICK_NAME);
        page.replies = new ArrayList<BeanReply>();
        JSONArray list = body.optJSONArray("reply_list");
        for (int i = 0; list != null && i < list.length(); i++) {
            page.replies.add(parseReplyItem(list.optJSONObject(i)));
        }
        return page;
    }

    public static BeanReply parseReplyItem(JSONObject json) {
        BeanReply reply = new BeanReply();
        reply.id = json.optString("id");
        reply.nickName = json.optString(BookDetailJsonKeys.NICK_NAME);
        reply.content = json.optString("content");
        reply.time = json.optString("time");
        reply.replyTo = json.optString("reply_to");
        return reply;
    }

    /**
     * Generic so that BeanDetailBook and BeanReplenishBook both get the same four fields and come
     * back as their own type.
     */
    private static <T extends AbsBeanDetail> T book(JSONObject json, T book) {
        book.mBookId = json.optString(BookDetailJsonKeys.BOOK_ID);
        book.mBookName = json.optString(BookInfoJsonKeys.NAME);
        book.mBookAuthor = json.optString(BookInfoJsonKeys.AUTHOR);
        book.mBookCoverUrl = json.optString(BookInfoJsonKeys.COVER);
        return book;
    }
}
