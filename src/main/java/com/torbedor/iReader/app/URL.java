package com.torbedor.iReader.app;

import android.content.Context;

import com.torbedor.iReader.account.Account;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import note.NoteContentChecker;

/**
 * Addresses of the book-list server. The paths below are joined to this machine's address, whose port is the
 * setting {@link #KEY_SERVER_PORT} in the "config" preferences (the start and the tests set it to the port of
 * the local book-list server).
 */
public class URL {
    public static final String PREFS_NAME = "config";
    public static final String KEY_SERVER_PORT = "server_port";
    public static final int DEFAULT_PORT = 8720;

    public static final String URL_BOOKLIST_CHANNEL = "/booklist/channel";
    public static final String URL_BOOKLIST_CHANNEL_MORE = "/booklist/channel_more";
    public static final String URL_BOOKLIST_SEARCH_TAG = "/booklist/tags";
    public static final String URL_BOOKLIST_SEARCH = "/booklist/search";
    public static final String URL_BOOKLIST_SUGGEST = "/booklist/suggest";
    public static final String URL_BOOKLIST_MY_LIST = "/booklist/my";
    public static final String URL_BOOKLIST_COLLECT_LIST = "/booklist/collected";
    public static final String URL_BOOKLIST_DELETE_MY = "/booklist/delete";
    public static final String URL_BOOKLIST_DELETE_COLLECT = "/booklist/uncollect";
    public static final String URL_BOOKLIST_CREATE = "/booklist/create";
    public static final String URL_BOOKLIST_SHELF = "/booklist/shelf";
    public static final String URL_BOOKLIST_ADD_BOOKS = "/booklist/add_books";
    public static final String URL_BOOKLIST_DETAIL = "/booklist/detail";
    public static final String URL_BOOKLIST_BOOKS = "/booklist/books";
    public static final String URL_BOOKLIST_UPDATE = "/booklist/update";
    public static final String URL_BOOKLIST_SETTINGS = "/booklist/settings";
    public static final String URL_BOOKLIST_REPLENISH = "/booklist/replenish";
    public static final String URL_BOOKLIST_COMMENTS = "/booklist/comments";
    public static final String URL_BOOKLIST_REPLIES = "/booklist/replies";
    public static final String URL_BOOKLIST_REPLY = "/booklist/reply";
    public static final String URL_BOOKLIST_LIKE = "/booklist/like";
    public static final String URL_BOOKLIST_DELETE_COMMENT = "/booklist/delete_comment";
    public static final String URL_BOOKLIST_SHARE = "/booklist/share?id=";
    public static final String URL_COVER_DOWNLOAD = "/cover?id=";
    /** A server book's file (TXT). */
    public static final String URL_BOOK_DOWNLOAD = "/book?id=";
    public static final String BARCODE_URL = "/barcode?from=scan";
    public static final String URL_EDITOR_TOPIC_AUTH = "/editor/topic_auth";
    public static final String URL_CARTOON_DANMU = "/cartoon/danmu";
    public static final String URL_CARTOON_DANMU_SEND = "/cartoon/danmu_send";
    /** Reader pages of the server: the book's community, report, reward, error report, share, ideas. */
    public static final String URL_BOOK_BBS = "/book/bbs?bid=";
    public static final String URL_BOOK_REPORT = "/book/report";
    public static final String URL_BOOK_REWARD = "/book/reward?bid=";
    public static final String URL_FIND_ERROR = "/book/find_error";
    public static final String URL_SHARE_BASE = "/book";
    public static final String URL_SHARE_NOTE_CHECK = "/book/share_note_check";
    public static final String URL_IDEA_NOTE_LIST = "/idea/list?bid=%s&chapter=%s&group=%s";
    public static final String URL_IDEA_OTHER_DETAIL = "/idea/detail?id=%s&cycle=%s&bid=%s&unique=%s";
    public static final String URL_IDEA_OWNER_DETAIL = "/idea/mine?bid=%s&unique=%s";
    public static final String URL_CIRCLE_RECENT_COUNT = "/circle/recent_count?from=read";
    public static final String URL_GET_UPDATE_NOTIFY = "/book/update_notify?op=get";
    public static final String URL_CHANGE_UPDATE_NOTIFY = "/book/update_notify?op=set";
    public static final String URL_MORE_BOOK_NEW = "/book/more?from=read";
    /** The knowledge entry page on a word of a book; + bookId + "&cid=" + chapter + "&q=" + word. */
    public static final String URL_KNOWLEDGE = "/book/knowledge?bid=";
    public static final String URL_REC_BOOK = "/book/recommend";
    /** Downloads of online books: an EBK3 book's key, a serialized EPUB's shared resources, chapter packs. */
    public static final String URL_EBK3_KEY_DOWNLOAD = "/book/ebk3_key?bid=";
    public static final String URL_EPUB_PUB_RES_DOWNLOAD = "/book/epub_res?from=read";
    public static final String URL_PACKORDER = "/book/pack_order?from=read";
    /** An online book's chapter: its file, its order (the pay stand-in answers unpaid), its key; + bookId + "&cid=" + chapter. */
    public static final String URL_CHAP_DOWNLOAD = "/book/chapter?bid=";
    public static final String URL_CHAP_ORDER = "/book/chapter_order?bid=";
    public static final String URL_CHAP_TOKEN = "/book/chapter_token?bid=";
    /** The keywords of a chapter's knowledge graph; + bookId + "&cid=" + chapter. */
    public static final String URL_CHAPTER_GRAPH_KEYWORDS = "/graph/keywords?bid=";
    /** Whether the book is in a series; + bookId. */
    public static final String URL_SERIAL_BOOK = "/book/serial?bid=";
    /** Where a book's bookmark and highlight changes are told. */
    public static final String URL_CLOUD_SYNC = "/cloud/sync";
    /** The online page the reader opens when it closes, "" for none. */
    public static String URL_NAVI_BOOKBROWSER_2_ONLINE = "";

    public static String getServerBase() {
        int port = APP.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getInt(KEY_SERVER_PORT, DEFAULT_PORT);
        return "http://127.0.0.1:" + port;
    }

    /** The full address of a path, with the common parameters (the user) and no signature. */
    public static String appendURLParamNoSign(String url) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("usr", Account.getInstance().getUserName());
        return join(url, params);
    }

    /** The full address of a path, with the common parameters signed. */
    public static String appendURLParam(String url) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("usr", Account.getInstance().getUserName());
        NoteContentChecker.addSignature(params);
        return join(url, params);
    }

    private static String join(String url, Map<String, String> params) {
        StringBuilder full = new StringBuilder(url.startsWith("/") ? getServerBase() + url : url);
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                full.append(full.indexOf("?") < 0 ? '?' : '&').append(entry.getKey()).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return full.toString();
    }
}
