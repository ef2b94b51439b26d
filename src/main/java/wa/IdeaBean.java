package wa;

/**
 * An idea (a reader's note on a passage) as the reader's idea list shows it. A plain IdeaBean is another
 * reader's idea, with who wrote it and how it was liked; one's own ideas are LocalIdeaBeans.
 */
public class IdeaBean {
    /** "1" when the writer is not a VIP, else the VIP level's code. */
    public String userVipStatus;
    public int level;
    public boolean isAuthor;
    public boolean liked;
    public int likeNum;

    public String ideaId;
    public String unique;
    public String remark;
    /** The remark as shown (with its marks turned to text), null when the remark shows as it is. */
    public String remarkFormat;
    public String summary;
    public String nickName;
    public String userIcon;
    /** The avatar frame of the writer's VIP level. */
    public String avatarFrameUrl;
    public String cycleId;
    public String topicId;
    /** The paragraph (or, for a page idea, the percent in the chapter) the idea belongs to. */
    public double groupId;

    public boolean isOrthersIdea() {
        return true;
    }

    public boolean isPrivate() {
        return false;
    }

    public boolean isPercent() {
        return false;
    }

    public String getId() {
        return ideaId;
    }

    public String getUnique() {
        return unique;
    }

    public String getRemark() {
        return remark;
    }

    public String getRemarkFormat() {
        return remarkFormat;
    }

    public String getSummary() {
        return summary;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getUserAvatarUrl() {
        return avatarFrameUrl;
    }

    public String getCycleId() {
        return cycleId;
    }

    public String getTopicId() {
        return topicId;
    }

    public double getGroupId() {
        return groupId;
    }
}
