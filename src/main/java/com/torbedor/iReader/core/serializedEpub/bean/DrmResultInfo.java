package com.torbedor.iReader.core.serializedEpub.bean;

import org.json.JSONObject;

/** The server's answer to a chapter key (DRM) request: the chapter, its status and the message to show. */
public class DrmResultInfo {
    /** 4 when the chapter needs a super VIP, otherwise the order/VIP status the server gives. */
    public int mStatus;
    public int msgType;
    public String msg;
    public int bookId;
    public int chapterId;

    public static DrmResultInfo parse(JSONObject json) {
        DrmResultInfo info = new DrmResultInfo();
        info.mStatus = json.optInt("status");
        info.msgType = json.optInt("msgType");
        info.msg = json.optString("msg", "");
        info.bookId = json.optInt("bookId");
        info.chapterId = json.optInt("chapterId");
        return info;
    }
}
