package com.torbedor.iReader.stub;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the pay server and the chapter store of online books, served by BookListServer on the same
 * port: it sells nothing (every order answers "not bought", no chapter key is granted, nobody is a VIP), and
 * hands out chapter files as plain text. The paths are those of com.torbedor.iReader.app.URL and vip.VipUrls.
 */
public class PayServer {
    /** The answer to a request: its content type and body. */
    public static class Reply {
        public final String type;
        public final byte[] body;

        Reply(String type, String body) throws UnsupportedEncodingException {
            this.type = type;
            this.body = body.getBytes("UTF-8");
        }
    }

    private static final Set<String> PATHS = new HashSet<>(Arrays.asList("/book/chapter", "/book/chapter_order",
            "/book/chapter_token", "/book/ebk3_key", "/book/pack_order", "/vip/order", "/vip/svip_order",
            "/vip/book_info", "/book/serial", "/cloud/sync"));
    private static final String JSON = "application/json; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";

    public static boolean serves(String path) {
        return PATHS.contains(path);
    }

    /** The answer for one of this server's paths. */
    public static Reply answer(String path, Map<String, String> p) throws JSONException, UnsupportedEncodingException {
        int bookId = num(p.get("bid"));
        int chapterId = num(p.get("cid"));
        switch (path) {
            case "/book/chapter":
                return new Reply("text/plain; charset=utf-8",
                        "第" + chapterId + "章\n\n这是第" + bookId + "号书的第" + chapterId + "章。\n");
            case "/book/chapter_order":
                return new Reply(JSON, new JSONObject().put("code", 0).put("bought", false)
                        .put("msg", "订购未完成：本地服务器不出售章节").toString());
            case "/book/chapter_token":
                return new Reply(JSON, new JSONObject().put("code", 0).put("token", "").put("status", 1).put("msgType", 1)
                        .put("msg", "本章需要购买后阅读").put("bookId", bookId).put("chapterId", chapterId)
                        .put("readOrder", new JSONObject()
                                .put("downloadInfo", new JSONObject().put("bookId", bookId).put("chapterId", chapterId)
                                        .put("feeUnit", 10).put("chapterPreReadUrl", ""))
                                .put("chargingInfo", new JSONObject().put("price", 0.1))
                                .put("feePreInfo", new JSONObject().put("autoBuySwitch", false).put("amount", "0")
                                        .put("price", "10"))).toString());
            case "/book/ebk3_key":
                // no chapter is bought: the pack ends before it starts
                return new Reply(JSON, new JSONObject().put("code", 0).put("assetInfo", "").toString());
            case "/book/pack_order":
            case "/vip/order":
            case "/vip/svip_order":
                return new Reply(HTML, "<html><body><h3>" + ("/book/pack_order".equals(path) ? "购买章节" : "开通会员")
                        + "</h3><p>本地服务器不出售，未购买。</p></body></html>");
            case "/vip/book_info":
                return new Reply(JSON, new JSONObject().put("code", 0).toString());
            case "/book/serial":
                return new Reply(JSON, new JSONObject().put("code", 0).put("serial", false).toString());
            case "/cloud/sync":
                return new Reply(JSON, new JSONObject().put("code", 0).toString());
            default:
                throw new IllegalArgumentException(path);
        }
    }

    private static int num(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
