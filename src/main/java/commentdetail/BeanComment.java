package commentdetail;

import com.torbedor.iReader.online.ui.booklist.detail.BeanReplenishBook;

import java.util.ArrayList;

/** A comment on a book list, with the books it suggests. */
public class BeanComment {
    public String id;
    public String userName;
    public String nickName;
    public String content;
    public String time;
    public String avatarUrl;
    /** The colour of the frame around the avatar, 0 for none. */
    public int avatarFrame;
    public int replyCount;
    public int likeCount;
    public ArrayList<BeanReplenishBook> books = new ArrayList<BeanReplenishBook>();

    /** The text followed by the names of the suggested books. */
    public String getContent() {
        StringBuilder text = new StringBuilder(content);
        for (BeanReplenishBook book : books) {
            text.append(" 《").append(book.mBookName).append('》');
        }
        return text.toString();
    }
}
