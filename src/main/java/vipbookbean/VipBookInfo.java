package vipbookbean;

import org.json.JSONObject;

/** The server's VIP facts about a book: the tip shown when a VIP book is opened. */
public class VipBookInfo {
    public Tip tip;

    public static class Tip {
        public String title;
        public String content;
    }

    public static VipBookInfo parse(JSONObject json) {
        VipBookInfo info = new VipBookInfo();
        JSONObject tip = json.optJSONObject("tip");
        if (tip != null) {
            info.tip = new Tip();
            info.tip.title = tip.optString("title", "");
            info.tip.content = tip.optString("content", "");
        }
        return info;
    }
}
