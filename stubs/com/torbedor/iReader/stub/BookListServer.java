/*
 * Each request runs through the synchronized handle, which reads the query and form body into one
 * map and tries the routes in a fixed order: the cover image, the book text, the ISBN page, the
 * reader's HTML pages, PayServer's paths, and finally the JSON routes in answer. A path none of
 * them knows gets 404 with the body "null". Any exception becomes a 500 whose body is the
 * exception's text. The seed data is loaded once at start and then changed only in memory, and
 * nothing is written back to the seed file.
 */
package com.torbedor.iReader.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.torbedor.iReader.dict.DictParaphrasisInfo;
import com.torbedor.iReader.dict.DictWrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the book-list server: a small HTTP server on 127.0.0.1 holding its own data in memory (loaded
 * from stubs/booklist-seed.json), which pages, searches, suggests, creates, adds, deletes, un-collects, edits,
 * likes and replies for real. Routes are the paths of com.torbedor.iReader.app.URL; parameters come in the
 * query or as a form body, the user as user_name (or usr). It also answers the scanner: the QR codes it issued
 * (/qr?id=), the books they hand out as text files (/book?id=) and the product page of an ISBN (/barcode), and
 * keeps the bullet comments of comic pages (by book and page), which readers send, and the readers' reports of
 * errors in a book's text (/book/find_error, and a page's text posted to the report page /book/report). The
 * reader's pages of a book (its circle, reward, ideas, knowledge entries, more books) are plain HTML pages made
 * from the same data; its knowledge-graph keywords are its author. A word's encyclopedia page (/dict/baike, and the
 * dictionary plugin's search page /dict/youdao) is its entry in the dictionary stand-in's word list.
 */
public class BookListServer implements HttpHandler {
    public static final String SEED = "stubs/booklist-seed.json";
    private static final int MAX_BOOKS = 300;

    private final HttpServer mServer;
    private final JSONObject mUsers;
    private final JSONObject mCollects;
    private final JSONObject mShelves;
    private final JSONArray mClasses;
    private final JSONArray mTags;
    private final JSONObject mQr;
    private final JSONArray mDanmu;
    private final Map<String, JSONObject> mBooks = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> mLists = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> mComments = new LinkedHashMap<String, JSONObject>();
    private final JSONArray mErrorReports = new JSONArray();
    /** The online books (user + "/" + book id) whose readers asked to be told of new chapters. */
    private final java.util.Set<String> mUpdateNotices = new java.util.HashSet<String>();
    private int mNextId = 1000;

    /** Starts on the port, or on a free one for 0. */
    public static BookListServer start(int port) throws IOException, JSONException {
        return new BookListServer(port, new JSONObject(new String(Files.readAllBytes(new File(SEED).toPath()), "UTF-8")));
    }

    private BookListServer(int port, JSONObject seed) throws IOException, JSONException {
        mUsers = seed.getJSONObject("users");
        mCollects = seed.getJSONObject("collects");
        mShelves = seed.getJSONObject("shelves");
        mClasses = seed.getJSONArray("classes");
        mTags = seed.getJSONArray("tags");
        mQr = seed.getJSONObject("qr");
        mDanmu = seed.getJSONArray("danmu");
        index(seed.getJSONArray("books"), mBooks);
        index(seed.getJSONArray("lists"), mLists);
        index(seed.getJSONArray("comments"), mComments);
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this);
        mServer.start();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        byte[] out;
        int status = 200;
        String type = "application/json; charset=utf-8";
        try {
            Map<String, String> p = params(exchange);
            String path = exchange.getRequestURI().getPath();
            String page = readerPage(path, p);
            if (path.equals("/cover")) {
                out = cover(String.valueOf(p.get("id")));
                type = "image/png";
            } else if (path.equals("/book")) {
                JSONObject book = mBooks.get(p.get("id"));
                status = book == null ? 404 : 200;
                out = (book == null ? "没有这本书" : "《" + book.getString("name") + "》\n" + book.getString("author") + "\n").getBytes("UTF-8");
                type = "text/plain; charset=utf-8";
            } else if (path.equals("/barcode")) {
                JSONObject book = isbn(String.valueOf(p.get("isbn")));
                status = book == null ? 404 : 200;
                out = product(String.valueOf(p.get("isbn")), book).getBytes("UTF-8");
                type = "text/html; charset=utf-8";
            } else if (page != null) {
                out = page.getBytes("UTF-8");
                type = "text/html; charset=utf-8";
            } else if (PayServer.serves(path)) {
                PayServer.Reply reply = PayServer.answer(path, p, onlineBook(p.get("bid")));
                status = reply.status;
                out = reply.body;
                type = reply.type;
            } else {
                JSONObject answer = answer(path, p, p.containsKey("user_name") ? p.get("user_name") : p.get("usr"));
                status = answer == null ? 404 : 200;
                out = String.valueOf(answer).getBytes("UTF-8");
            }
        } catch (Exception e) {
            status = 500;
            out = String.valueOf(e).getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        OutputStream body = exchange.getResponseBody();
        body.write(out);
        body.close();
    }

    private JSONObject answer(String path, Map<String, String> p, String user) throws JSONException {
        JSONObject list = mLists.get(p.get("booklist_id"));
        boolean owner = list != null && list.getString("user").equals(user);
        int page = num(p.get("page"), 1);
        switch (path) {
            case "/booklist/channel": {
                JSONArray body = new JSONArray();
                for (int i = 0; i < mClasses.length(); i++) {
                    JSONObject c = mClasses.getJSONObject(i);
                    List<JSONObject> lists = lists("class", c.getString("id"), false);
                    int size = c.getInt("size");
                    body.put(new JSONObject().put("id", c.getString("id")).put("class_name", c.getString("name")).put("size", size)
                            .put("has_more", i < mClasses.length() - 1 && lists.size() > size ? "yes" : "no")
                            .put("booklist_info", info(lists, 1, size)));
                }
                return ok(body);
            }
            case "/booklist/channel_more": {
                String tag = p.get("tag");
                String name = tag;
                for (int i = 0; tag == null && i < mClasses.length(); i++) {
                    if (mClasses.getJSONObject(i).getString("id").equals(p.get("class_id"))) {
                        name = mClasses.getJSONObject(i).getString("name");
                    }
                }
                List<JSONObject> lists = tag != null ? lists("tags", tag, false) : lists("class", p.get("class_id"), false);
                return ok(new JSONObject().put("name", name).put("booklist_info", info(lists, num(p.get("start"), 1), num(p.get("size"), 10))));
            }
            case "/booklist/tags":
                return ok(mTags);
            case "/booklist/search": {
                String keyword = String.valueOf(p.get("keyword")).trim().toLowerCase();
                int type = num(p.get("type"), 0);
                List<JSONObject> found = new ArrayList<JSONObject>();
                for (JSONObject l : lists(null, null, false)) {
                    String nick = mUsers.getJSONObject(l.getString("user")).getString("nick");
                    String fields = type == 1 ? l.getString("name") : type == 2 ? l.getJSONArray("tags").join("|")
                            : type == 3 ? nick : l.getString("name") + "|" + l.getString("description") + "|" + l.getJSONArray("tags").join("|") + "|" + nick;
                    if (!keyword.isEmpty() && fields.toLowerCase().contains(keyword)) {
                        found.add(l);
                    }
                }
                int size = num(p.get("size"), 20);
                JSONObject body = info(found, (page - 1) * size + 1, size);
                body.put("page", page).put("page_count", (found.size() + size - 1) / size);
                return ok(body);
            }
            case "/booklist/suggest": {
                String keyword = String.valueOf(p.get("keyword")).trim().toLowerCase();
                Map<String, Integer> words = new LinkedHashMap<String, Integer>();
                for (JSONObject l : lists(null, null, false)) {
                    suggest(words, l.getString("name"), keyword, 1);
                    for (int i = 0; i < l.getJSONArray("tags").length(); i++) {
                        suggest(words, l.getJSONArray("tags").getString(i), keyword, 2);
                    }
                    suggest(words, mUsers.getJSONObject(l.getString("user")).getString("nick"), keyword, 3);
                }
                JSONArray body = new JSONArray();
                for (Map.Entry<String, Integer> word : words.entrySet()) {
                    if (body.length() < 8) {
                        body.put(new JSONObject().put("keyword", word.getKey()).put("type", word.getValue()));
                    }
                }
                return ok(body);
            }
            case "/booklist/my":
                return ok(info(lists("user", user, true), num(p.get("start"), 1), num(p.get("size"), 10)));
            case "/booklist/collected": {
                JSONObject mine = mCollects.optJSONObject(String.valueOf(user));
                List<JSONObject> lists = new ArrayList<JSONObject>();
                for (Iterator<String> ids = mine == null ? new ArrayList<String>().iterator() : mine.keys(); ids.hasNext(); ) {
                    String id = ids.next();
                    if (mLists.containsKey(id)) {
                        lists.add(new JSONObject(mLists.get(id).toString()).put("favorite_time", mine.getString(id)));
                    }
                }
                return ok(info(lists, num(p.get("start"), 1), num(p.get("size"), 10)));
            }
            case "/booklist/delete":
                if (!owner) {
                    return fail(1, "不能删除别人的书单");
                }
                mLists.remove(list.getString("id"));
                for (Iterator<String> users = mCollects.keys(); users.hasNext(); ) {
                    mCollects.getJSONObject(users.next()).remove(list.getString("id"));
                }
                return ok(null);
            case "/booklist/uncollect": {
                JSONObject mine = mCollects.optJSONObject(String.valueOf(user));
                if (list == null || mine == null || mine.remove(list.getString("id")) == null) {
                    return fail(1, "没有收藏这个书单");
                }
                list.put("fav", Math.max(0, list.getInt("fav") - 1));
                return ok(null);
            }
            case "/booklist/create": {
                if (String.valueOf(p.get("name")).trim().isEmpty() || !p.containsKey("name")) {
                    return fail(1, "书单名称不能为空");
                }
                JSONObject created = new JSONObject().put("id", String.valueOf(mNextId++)).put("class", "").put("name", p.get("name").trim())
                        .put("description", p.containsKey("description") ? p.get("description") : "").put("user", user)
                        .put("tags", new JSONArray()).put("like", 0).put("fav", 0).put("time", today()).put("books", new JSONArray());
                mLists.put(created.getString("id"), created);
                return ok(new JSONObject().put("id", created.getString("id")));
            }
            case "/booklist/shelf": {
                JSONArray shelf = mShelves.optJSONArray(String.valueOf(user));
                List<JSONObject> books = new ArrayList<JSONObject>();
                for (int i = 0; shelf != null && i < shelf.length(); i++) {
                    JSONObject b = mBooks.get(shelf.getString(i));
                    String keyword = p.containsKey("keyword") ? p.get("keyword").toLowerCase() : "";
                    if ((b.getString("name") + "|" + b.getString("author")).toLowerCase().contains(keyword)) {
                        books.add(b);
                    }
                }
                int size = num(p.get("size"), 20);
                JSONArray out = new JSONArray();
                for (JSONObject b : sub(books, (page - 1) * size + 1, size)) {
                    out.put(book(b, null));
                }
                return ok(new JSONObject().put("total", books.size()).put("page", page)
                        .put("page_count", (books.size() + size - 1) / size).put("books", out));
            }
            case "/booklist/add_books": {
                if (!owner) {
                    return fail(1, "只能往自己的书单里加书");
                }
                JSONArray books = list.getJSONArray("books");
                List<String> added = new ArrayList<String>();
                for (String id : String.valueOf(p.get("book_ids")).split(",")) {
                    if (mBooks.containsKey(id) && !books.join(",").contains(JSONObject.quote(id)) && !added.contains(id)) {
                        added.add(id);
                    }
                }
                if (books.length() + added.size() > MAX_BOOKS) {
                    return fail(2, "书单最多" + MAX_BOOKS + "本书");
                }
                for (String id : added) {
                    books.put(id);
                }
                list.put("update", today());
                return ok(null);
            }
            case "/booklist/detail": {
                if (list == null || (!owner && "private".equals(list.optString("is_public")))) {
                    return fail(3, "书单不存在");
                }
                JSONObject body = item(list);
                body.put("can_add", list.optString("can_add", "yes")).put("favorite_able", owner ? "no" : "yes").put("status", "ok")
                        .put("user_name", list.getString("user")).put("avatar", "").put("total", list.getJSONArray("books").length())
                        .put("books", books(list, "books", 1, 20))
                        .put("addition_books", new JSONObject().put("total", list.optJSONArray("additions") == null ? 0 : list.getJSONArray("additions").length())
                                .put("addition_books", books(list, "additions", 1, 3)));
                return ok(body);
            }
            case "/booklist/books":
                return list == null ? fail(3, "书单不存在") : answer(0, "", books(list, "books", page, 20));
            case "/booklist/replenish": {
                if (list == null) {
                    return fail(3, "书单不存在");
                }
                JSONArray additions = list.optJSONArray("additions");
                return answer(0, "", new JSONObject().put("book_count", additions == null ? 0 : additions.length()).put("extra_count", 0)
                        .put("books", books(list, "additions", page, 10)));
            }
            case "/booklist/update": {
                if (!owner) {
                    return fail(1, "只能编辑自己的书单");
                }
                if (p.containsKey("name") && p.get("name").trim().isEmpty()) {
                    return fail(2, "书单名称不能为空");
                }
                if (p.containsKey("name")) {
                    list.put("name", p.get("name").trim());
                }
                if (p.containsKey("description")) {
                    list.put("description", p.get("description"));
                }
                JSONArray notes = new JSONArray(p.containsKey("notes") ? p.get("notes") : "[]");
                for (int i = 0; i < notes.length(); i++) {
                    if (list.optJSONObject("notes") == null) {
                        list.put("notes", new JSONObject());
                    }
                    list.getJSONObject("notes").put(notes.getJSONObject(i).getString("book_id"), notes.getJSONObject(i).optString("description"));
                }
                list.put("update", today());
                return ok(null);
            }
            case "/booklist/settings":
                if (!owner) {
                    return fail(1, "只能设置自己的书单");
                }
                list.put("can_add", "no".equals(p.get("can_add")) ? "no" : "yes");
                list.put("is_public", "private".equals(p.get("is_public")) ? "private" : "public");
                return answer(0, "ok", null);
            case "/booklist/comments": {
                JSONArray comments = new JSONArray();
                for (JSONObject c : mComments.values()) {
                    if (list != null && c.getString("list").equals(list.getString("id"))) {
                        comments.put(comment(c));
                    }
                }
                return ok(new JSONObject().put("total", comments.length()).put("comments", comments));
            }
            case "/booklist/replies": {
                JSONObject comment = mComments.get(p.get("comment_id"));
                if (comment == null) {
                    return ok(new JSONObject());
                }
                JSONArray replies = new JSONArray();
                for (JSONObject r : sub(array(comment.getJSONArray("replies")), (page - 1) * 10 + 1, 10)) {
                    replies.put(reply(r));
                }
                return ok(new JSONObject().put("cmnt", comment(comment)).put("reply_list", replies));
            }
            case "/booklist/reply": {
                JSONObject comment = mComments.get(p.get("comment_id"));
                if (comment == null || String.valueOf(p.get("content")).trim().isEmpty() || !p.containsKey("content")) {
                    return fail(1, "回复失败");
                }
                JSONObject reply = new JSONObject().put("id", "r" + mNextId++).put("user", user).put("content", p.get("content"))
                        .put("time", today());
                for (int i = 0; i < comment.getJSONArray("replies").length(); i++) {
                    if (comment.getJSONArray("replies").getJSONObject(i).getString("id").equals(p.get("parent_id"))) {
                        reply.put("reply_to", nick(comment.getJSONArray("replies").getJSONObject(i).getString("user")));
                    }
                }
                comment.getJSONArray("replies").put(reply);
                return ok(reply(reply));
            }
            case "/booklist/like": {
                JSONObject comment = mComments.get(p.get("comment_id"));
                if (comment == null) {
                    return fail(1, "评论不存在");
                }
                if (comment.optJSONArray("liked_by") == null) {
                    comment.put("liked_by", new JSONArray());
                }
                if (comment.getJSONArray("liked_by").join(",").contains(JSONObject.quote(String.valueOf(user)))) {
                    return answer(31201, "已经赞过了", null);
                }
                comment.getJSONArray("liked_by").put(user);
                comment.put("like", comment.getInt("like") + 1);
                return ok(null);
            }
            case "/booklist/delete_comment":
                for (JSONObject comment : mComments.values()) {
                    if (list != null && comment.getString("list").equals(list.getString("id")) && comment.getString("user").equals(user)
                            && comment.getJSONArray("books").length() > 0 && comment.getJSONArray("books").getString(0).equals(p.get("book_id"))) {
                        mComments.remove(comment.getString("id"));
                        return ok(null);
                    }
                }
                return fail(1, "评论不存在");
            case "/cartoon/danmu": {
                JSONArray body = new JSONArray();
                for (JSONObject d : array(mDanmu)) {
                    if (d.getString("book").equals(p.get("book")) && d.getInt("page") == num(p.get("page"), -1)) {
                        body.put(danmu(d));
                    }
                }
                return ok(body);
            }
            case "/cartoon/danmu_send": {
                if (p.get("content") == null || p.get("content").trim().isEmpty()) {
                    return fail(1, "弹幕不能为空");
                }
                JSONObject d = new JSONObject().put("book", p.get("book")).put("page", num(p.get("page"), 0)).put("user", user)
                        .put("type", 2).put("content", p.get("content"));
                mDanmu.put(d);
                return ok(danmu(d));
            }
            case "/book/find_error":
                if (String.valueOf(p.get("message")).trim().isEmpty() || !p.containsKey("message")) {
                    return fail(1, "没有反馈内容");
                }
                mErrorReports.put(new JSONObject().put("user", user).put("book", p.get("book")).put("bookid", p.get("bookid"))
                        .put("type", p.get("type")).put("message", p.get("message")).put("time", today()));
                return ok(null);
            case "/book/update_notify": {
                String key = user + "/" + p.get("bookId");
                if ("set".equals(p.get("op"))) {
                    if ("1".equals(p.get("set"))) {
                        mUpdateNotices.add(key);
                    } else {
                        mUpdateNotices.remove(key);
                    }
                }
                return ok(new JSONObject().put("state", mUpdateNotices.contains(key)));
            }
            case "/graph/keywords": {
                // the knowledge graph's keywords of a chapter of an online book: its author, named in its text
                JSONObject book = onlineBook(p.get("bid"));
                return book == null ? null : ok(new JSONObject().put("keywords", new JSONArray().put(book.getString("author"))));
            }
            case "/book/recommend": {
                // the books after the one read (by its server id, or by its title for a local book), three of them
                JSONObject read = "store".equals(p.get("type")) ? onlineBook(p.get("bookId")) : null;
                return ok(new JSONObject().put("localBookRecommend", new JSONObject().put("chapterInterval", 3).put("recType", "server")
                        .put("books", recommend(read == null ? null : read.getString("id"), String.valueOf(p.get("bookTitle"))))));
            }
            case "/qr": {
                JSONObject code = mQr.optJSONObject(String.valueOf(p.get("id")));
                if (code == null || today().compareTo(code.optString("expires", "9999")) > 0) {
                    return qr("QRError", new JSONObject().put("Msg", code == null ? "二维码无效" : "二维码已过期"));
                }
                if (code.has("url")) {
                    return qr("QRLink", new JSONObject().put("OpenType", code.getString("open")).put("Url", code.getString("url")));
                }
                JSONArray books = new JSONArray();
                for (int i = 0; i < code.getJSONArray("books").length(); i++) {
                    JSONObject b = mBooks.get(code.getJSONArray("books").getString(i));
                    // type 10: an online book, shelved as its catalogue (its chapters come one by one)
                    boolean online = code.optInt("type", 1) == 10;
                    books.put(new JSONObject().put("BookName", b.getString("name")).put("FileName", b.getString("name") + ".txt")
                            .put("DownloadUrl", online ? "/book/catalog?bid=" + num(b.getString("id").substring(1), 0) : "/book?id=" + b.getString("id"))
                            .put("BookType", online ? 10 : 1));
                }
                return qr("QRDownload", new JSONObject().put("Books", books));
            }
            default:
                return null;
        }
    }

    /** A page the reader opens on its book (by the book's server id, bid or bookId), null for another path. */
    private String readerPage(String path, Map<String, String> p) throws JSONException {
        JSONObject book = onlineBook(p.containsKey("bid") ? p.get("bid") : p.get("bookId"));
        String name = book == null ? String.valueOf(p.get("bookName")) : book.getString("name");
        switch (path) {
            case "/book/bbs": {
                StringBuilder talk = new StringBuilder();
                for (JSONObject c : mComments.values()) {
                    if (book != null && c.getJSONArray("books").join(",").contains(JSONObject.quote(book.getString("id")))) {
                        talk.append("<p>").append(escape(nick(c.getString("user")))).append("：").append(escape(c.getString("content"))).append("</p>");
                    }
                }
                return html("《" + name + "》书友圈", "<p>第" + escape(String.valueOf(p.get("cid"))) + "章</p>"
                        + (talk.length() > 0 ? talk : "<p>还没有书友发言</p>"));
            }
            case "/book/reward":
                return html("打赏《" + name + "》", "<p>作者：" + escape(book == null ? "" : book.getString("author"))
                        + "</p><p>本地服务器不收打赏。</p>");
            case "/book/more": {
                StringBuilder more = new StringBuilder();
                JSONArray books = recommend(book != null ? book.getString("id") : null, name);
                for (int i = 0; i < books.length(); i++) {
                    more.append("<p>《").append(escape(books.getJSONObject(i).getString("name"))).append("》 ")
                            .append(escape(books.getJSONObject(i).getString("author"))).append("</p>");
                }
                return html("读完《" + name + "》，再读这些", more.toString());
            }
            case "/idea/list":
                return html("《" + name + "》的想法", "<p>第" + escape(String.valueOf(p.get("chapter"))) + "章</p><p>还没有读者分享想法</p>");
            case "/idea/detail":
            case "/idea/mine":
                return html("《" + name + "》的想法", "<p>" + escape(String.valueOf(p.get("unique"))) + "</p><p>还没有回应</p>");
            case "/book/knowledge":
                return html(String.valueOf(p.get("q")), "<p>出自《" + escape(name) + "》第" + escape(String.valueOf(p.get("cid")))
                        + "章</p><p>本地服务器没有这个词条的解说。</p>");
            case "/book/report":
                mErrorReports.put(new JSONObject().put("user", p.get("usr")).put("book", p.get("bname")).put("bookid", p.get("bid"))
                        .put("chapter", p.get("cname")).put("message", p.get("content")).put("time", today()));
                return html("内容纠错", "<p>《" + escape(String.valueOf(p.get("bname"))) + "》" + escape(String.valueOf(p.get("cname")))
                        + "：已收到，谢谢。</p>");
            case "/dict/baike":
            case "/dict/youdao": {
                String word = String.valueOf(p.get("word"));
                String entry = entry(DictWrapper.lookUp(word));
                return html(word, entry.isEmpty() ? "<p>本地服务器的词表里没有这个词。</p>" : entry);
            }
            default:
                return null;
        }
    }

    /** The word's entry in the dictionary stand-in's word list as paragraphs: readings and meanings ("" for none). */
    private static String entry(DictParaphrasisInfo info) {
        StringBuilder entry = new StringBuilder();
        if (info != null && info.mCCInfo != null) {
            for (DictParaphrasisInfo.CCSpell spell : info.mCCInfo.mSpells) {
                entry.append("<p>[").append(escape(spell.mSpell)).append("] ").append(escape(String.join("；", spell.mMeans))).append("</p>");
            }
        }
        if (info != null && info.mYbsInfos != null) {
            for (DictParaphrasisInfo.DictYbsInfo ybs : info.mYbsInfos) {
                entry.append("<p>[").append(escape(ybs.mDjFy)).append("]</p>");
                for (DictParaphrasisInfo.DictCxsInfo cxs : ybs.mCxsInfo) {
                    entry.append("<p>").append(escape(cxs.mCx)).append(' ').append(escape(String.join("；", cxs.mJxs))).append("</p>");
                }
            }
        }
        return entry.toString();
    }

    /** Three books after the book of the id (or of the name), as books of a recommendation. */
    private JSONArray recommend(String id, String name) throws JSONException {
        List<JSONObject> all = new ArrayList<JSONObject>(mBooks.values());
        int from = 0;
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).getString("id").equals(id) || all.get(i).getString("name").equals(name)) {
                from = i + 1;
            }
        }
        JSONArray books = new JSONArray();
        for (int i = 0; i < 3; i++) {
            JSONObject b = all.get((from + i) % all.size());
            books.put(new JSONObject().put("id", num(b.getString("id").substring(1), 0)).put("name", b.getString("name"))
                    .put("author", b.getString("author")).put("urlCover", base() + "/cover?id=" + b.getString("id"))
                    .put("recReason", "读过这本书的人也在读").put("tags", new JSONArray()));
        }
        return books;
    }

    private static String html(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>" + escape(title)
                + "</h1>" + body + "</body></html>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The book of an online book's id (7 for "b07"), null when the server has none. */
    private JSONObject onlineBook(String bid) {
        int id = num(bid, 0);
        return id <= 0 ? null : mBooks.get(String.format(java.util.Locale.ROOT, "b%02d", id));
    }

    private static JSONObject qr(String action, JSONObject data) throws JSONException {
        return new JSONObject().put("Action", action).put("Data", data);
    }

    /** The product page of a scanned ISBN: the book that has it, or that there is none. */
    private static String product(String isbn, JSONObject book) throws JSONException {
        return "<html><head><meta charset=\"utf-8\"></head><body><p>ISBN " + isbn.replace("&", "&amp;").replace("<", "&lt;") + "</p><h1>"
                + (book == null ? "没有找到这本书</h1>" : "《" + book.getString("name") + "》</h1><p>" + book.getString("author") + "</p>") + "</body></html>";
    }

    private JSONObject isbn(String isbn) {
        for (JSONObject b : mBooks.values()) {
            if (isbn.equals(b.optString("isbn"))) {
                return b;
            }
        }
        return null;
    }

    /** Lists (public ones unless withPrivate) whose field equals the value, or that have the value among their tags. */
    private List<JSONObject> lists(String field, String value, boolean withPrivate) throws JSONException {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject l : mLists.values()) {
            boolean match = field == null || (field.equals("tags") ? l.getJSONArray("tags").join(",").contains(JSONObject.quote(value))
                    : l.getString(field).equals(value));
            if (match && (withPrivate || !"private".equals(l.optString("is_public")))) {
                found.add(l);
            }
        }
        return found;
    }

    /** A page of lists from the 1-based start: {"total", "book_lists"}. */
    private JSONObject info(List<JSONObject> lists, int start, int size) throws JSONException {
        JSONArray page = new JSONArray();
        for (JSONObject l : sub(lists, start, size)) {
            page.put(item(l));
        }
        return new JSONObject().put("total", lists.size()).put("book_lists", page);
    }

    private JSONObject item(JSONObject l) throws JSONException {
        int comments = 0;
        for (JSONObject c : mComments.values()) {
            comments += c.getString("list").equals(l.getString("id")) ? 1 : 0;
        }
        JSONObject user = mUsers.getJSONObject(l.getString("user"));
        return new JSONObject().put("id", l.getString("id")).put("name", l.getString("name")).put("description", l.getString("description"))
                .put("user_nick", user.getString("nick")).put("user_level", user.getInt("level")).put("create_by", l.getString("user"))
                .put("count", l.getJSONArray("books").length()).put("like", l.getInt("like")).put("fav_num", l.getInt("fav"))
                .put("comment_num", comments).put("cover", base() + "/cover?id=" + l.getString("id")).put("type", l.optString("type", "1"))
                .put("create_time", l.getString("time")).put("update_time", l.optString("update", l.getString("time")))
                .put("favorite_time", l.optString("favorite_time")).put("is_public", l.optString("is_public", "public"))
                .put("tags", l.getJSONArray("tags"));
    }

    private JSONArray books(JSONObject list, String field, int page, int size) throws JSONException {
        JSONArray ids = list.optJSONArray(field);
        List<JSONObject> books = new ArrayList<JSONObject>();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            books.add(mBooks.get(ids.getString(i)));
        }
        JSONArray out = new JSONArray();
        for (JSONObject b : sub(books, (page - 1) * size + 1, size)) {
            out.put(book(b, list.optJSONObject("notes")));
        }
        return out;
    }

    private JSONObject book(JSONObject b, JSONObject notes) throws JSONException {
        return new JSONObject().put("book_id", b.getString("id")).put("name", b.getString("name")).put("author", b.getString("author"))
                .put("cover", base() + "/cover?id=" + b.getString("id")).put("description", notes == null ? "" : notes.optString(b.getString("id")));
    }

    private JSONObject comment(JSONObject c) throws JSONException {
        JSONArray books = new JSONArray();
        for (int i = 0; i < c.getJSONArray("books").length(); i++) {
            books.put(book(mBooks.get(c.getJSONArray("books").getString(i)), null));
        }
        return new JSONObject().put("id", c.getString("id")).put("user_name", c.getString("user")).put("nick_name", nick(c.getString("user")))
                .put("avatar", base() + "/cover?id=" + c.getString("user")).put("content", c.getString("content")).put("time", c.getString("time"))
                .put("reply_num", c.getJSONArray("replies").length()).put("like_num", c.getInt("like")).put("books", books);
    }

    private JSONObject reply(JSONObject r) throws JSONException {
        return new JSONObject().put("id", r.getString("id")).put("user_name", r.getString("user")).put("nick_name", nick(r.getString("user")))
                .put("content", r.getString("content")).put("time", r.getString("time")).put("reply_to", r.optString("reply_to"));
    }

    /** A bullet comment with its writer's nickname and avatar; type 1 is the comic's author, 2 a reader. */
    private JSONObject danmu(JSONObject d) throws JSONException {
        return new JSONObject().put("content", d.getString("content")).put("type", d.getInt("type"))
                .put("user_nick", nick(d.getString("user"))).put("avatar", base() + "/cover?id=" + d.getString("user"));
    }

    private String nick(String user) throws JSONException {
        return mUsers.has(user) ? mUsers.getJSONObject(user).getString("nick") : user;
    }

    private static void suggest(Map<String, Integer> words, String word, String keyword, int type) {
        if (!keyword.isEmpty() && word.toLowerCase().contains(keyword) && !words.containsKey(word)) {
            words.put(word, type);
        }
    }

    private static <T> List<T> sub(List<T> all, int start, int size) {
        int from = Math.min(Math.max(start - 1, 0), all.size());
        return all.subList(from, Math.min(from + Math.max(size, 0), all.size()));
    }

    private static List<JSONObject> array(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static void index(JSONArray array, Map<String, JSONObject> map) throws JSONException {
        for (JSONObject o : array(array)) {
            map.put(o.getString("id"), o);
        }
    }

    private static JSONObject ok(Object body) throws JSONException {
        return answer(0, "OK", body);
    }

    private static JSONObject fail(int code, String msg) throws JSONException {
        return answer(code, msg, null);
    }

    private static JSONObject answer(int code, String msg, Object body) throws JSONException {
        JSONObject answer = new JSONObject().put("code", code).put("msg", msg);
        return body == null ? answer : answer.put("body", body);
    }

    private static int num(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private String base() {
        return "http://127.0.0.1:" + getPort();
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : ((query == null ? "" : query) + "&" + body.toString("UTF-8")).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    /** A 60 x 80 PNG of one colour, taken from the id. */
    private static byte[] cover(String id) throws IOException {
        int width = 60;
        int height = 80;
        int rgb = 0x404040 | (id.hashCode() * 0x9e3779b1 & 0xbfbfbf);
        byte[] raw = new byte[height * (1 + width * 3)];
        for (int i = 0; i < raw.length; i++) {
            int x = i % (1 + width * 3);
            raw[i] = x == 0 ? 0 : (byte) (rgb >> (16 - 8 * ((x - 1) % 3)));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[]{8, 2, 0, 0, 0}).array());
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
        deflater.write(raw);
        deflater.close();
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        png.write(ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(type.getBytes("US-ASCII"));
        png.write(data);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
