package com.torbedor.iReader.core.serializedEpub.bean;

import org.json.JSONObject;

/** The chapter part of a read order from the server: which chapter, its fee unit and its preview address. */
public class DownloadInfo {
    public int bookId;
    public int chapterId;
    public int feeUnit;
    public String chapterPreReadUrl;

    public static DownloadInfo parse(JSONObject json) {
        DownloadInfo info = new DownloadInfo();
        info.bookId = json.optInt("bookId");
        info.chapterId = json.optInt("chapterId");
        info.feeUnit = json.optInt("feeUnit");
        info.chapterPreReadUrl = json.optString("chapterPreReadUrl", "");
        return info;
    }
}
