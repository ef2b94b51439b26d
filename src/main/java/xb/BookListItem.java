package xb;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One book list as the list screens show it. The class fields (className .. size) are set on the first list
 * of each class in the channel.
 */
public class BookListItem {
    public String id;
    public String name;
    public String description;
    public String userNick;
    public int userLevel;
    public int count;
    public int likeCount;
    public int favNum;
    public int commentNum;
    public String cover;
    public String type;
    public String createTime;
    public String updateTime;
    public String favoriteTime;
    public String createBy;
    public String isPublic;
    public String tagsText = "";

    public String className;
    public String classId;
    public String hasMore;
    public int total;
    public int size;

    /** A list object of the server's answers (channel, search); tags are joined with "、". */
    public static BookListItem fromJson(JSONObject json) {
        BookListItem item = new BookListItem();
        item.id = json.optString("id");
        item.name = json.optString("name");
        item.description = json.optString("description");
        item.userNick = json.optString("user_nick");
        item.userLevel = json.optInt("user_level");
        item.count = json.optInt("count");
        item.likeCount = json.optInt("like");
        item.favNum = json.optInt("fav_num");
        item.commentNum = json.optInt("comment_num");
        item.cover = json.optString("cover");
        item.type = json.optString("type");
        item.createTime = json.optString("create_time");
        JSONArray tags = json.optJSONArray("tags");
        for (int i = 0; tags != null && i < tags.length(); i++) {
            item.tagsText += (i > 0 ? "、" : "") + tags.optString(i);
        }
        return item;
    }
}
