package com.torbedor.iReader.voice.entity;

import org.json.JSONException;
import org.json.JSONObject;

/** An audio edition related to a book: its same-name audio book or its AI reading, and how far it goes. */
public class Relation {
    /** type: the same-name audio book, read by a person */
    public static final int TYPE_AUDIO_BOOK = 1;
    /** type: AI reading */
    public static final int TYPE_AI = 2;

    public int bookId;
    public int audioId;
    public String audioName;
    public int type;
    /** how many chapters of the book the audio covers */
    public int chapterCount;

    /** The relation in a server answer {"code":0,"body":{"audioId","audioName","type","chapterCount"}}, null if none. */
    public static Relation parse(int bookId, String answer) {
        try {
            JSONObject json = new JSONObject(answer);
            JSONObject body = json.optJSONObject("body");
            if (json.optInt("code", -1) != 0 || body == null) {
                return null;
            }
            Relation relation = new Relation();
            relation.bookId = bookId;
            relation.audioId = body.optInt("audioId");
            relation.audioName = body.optString("audioName");
            relation.type = body.optInt("type");
            relation.chapterCount = body.optInt("chapterCount");
            return relation;
        } catch (JSONException e) {
            return null;
        }
    }
}
