package commentdetail;

import java.util.ArrayList;

/**
 * A reply to a comment (replyTo names the replier answered, empty for the comment's author); a page of replies
 * comes as one BeanReply of the comment holding them in replies.
 */
public class BeanReply {
    public String id;
    public String nickName;
    public String content;
    public String time;
    public String replyTo;
    public ArrayList<BeanReply> replies;
}
