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
 * Every book of the server is an online book too (the reader's id of book "b07" is 7): its catalogue lists
 * CHAPTERS chapters; the first FREE are free, the others are paid and come locked (the line "#key" first, the
 * engine's form of a chapter that needs its key); all chapters of a book marked "drm" are locked, and its keys
 * are refused without a word (the reader says why itself).
 */
public class PayServer {
    /** The answer to a request: its content type and body. */
    public static class Reply {
        public final int status;
        public final String type;
        public final byte[] body;

        Reply(String type, String body) throws UnsupportedEncodingException {
            this(200, type, body);
        }

        Reply(int status, String type, String body) throws UnsupportedEncodingException {
            this.status = status;
            this.type = type;
            this.body = body.getBytes("UTF-8");
        }
    }

    private static final Set<String> PATHS = new HashSet<>(Arrays.asList("/book/chapter", "/book/chapter_order",
            "/book/chapter_token", "/book/ebk3_key", "/book/pack_order", "/vip/order", "/vip/svip_order",
            "/vip/book_info", "/book/serial", "/cloud/sync", "/book/catalog"));
    public static final int CHAPTERS = 5;
    public static final int FREE = 3;
    private static final String JSON = "application/json; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";

    public static boolean serves(String path) {
        return PATHS.contains(path);
    }

    /** The answer for one of this server's paths; book: the server's book of the request's bid, null when none. */
    public static Reply answer(String path, Map<String, String> p, JSONObject book) throws JSONException, UnsupportedEncodingException {
        int bookId = num(p.get("bid"));
        int chapterId = num(p.get("cid"));
        boolean locked = book != null && (book.optBoolean("drm") || chapterId > FREE);
        switch (path) {
            case "/book/catalog": {
                if (book == null) {
                    return new Reply(404, "text/plain; charset=utf-8", "没有这本书");
                }
                StringBuilder catalog = new StringBuilder().append(bookId).append('\n');
                for (int i = 1; i <= CHAPTERS; i++) {
                    catalog.append(chapterName(book, i)).append('\n');
                }
                return new Reply("text/plain; charset=utf-8", catalog.toString());
            }
            case "/book/chapter": {
                if (book == null || chapterId < 1 || chapterId > CHAPTERS) {
                    return new Reply(404, "text/plain; charset=utf-8", "没有这一章");
                }
                StringBuilder text = new StringBuilder(locked ? "#key\n" : "").append(chapterName(book, chapterId)).append('\n');
                for (int i = 1; i <= 8; i++) {
                    text.append("　　《").append(book.getString("name")).append("》第").append(chapterId).append("章第").append(i)
                            .append("段。").append(book.getString("author")).append("写道，风从山那边吹来。\n");
                }
                return new Reply("text/plain; charset=utf-8", text.toString());
            }
            case "/book/chapter_order":
                return new Reply(JSON, new JSONObject().put("code", 0).put("bought", false)
                        .put("msg", "订购未完成：本地服务器不出售章节").toString());
            case "/book/chapter_token":
                if (book != null && !locked && chapterId >= 1) {
                    return new Reply(JSON, new JSONObject().put("code", 0).put("token", "free-" + bookId + "-" + chapterId).toString());
                }
                if (book != null && book.optBoolean("drm")) {
                    return new Reply(JSON, new JSONObject().put("code", 0).put("token", "").put("status", 0).put("msgType", 2)
                            .put("bookId", bookId).put("chapterId", chapterId).toString());
                }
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

    /** The name of a book's chapter (from 1). */
    private static String chapterName(JSONObject book, int chapter) throws JSONException {
        return "第" + chapter + "章 " + book.getString("name") + "之" + chapter;
    }

    private static int num(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
