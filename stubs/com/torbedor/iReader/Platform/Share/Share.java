package com.torbedor.iReader.Platform.Share;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

import share.DefaultShareCallback;

/**
 * Stand-in for the share SDK (its platforms can't be had here): a web page is handed as text (title,
 * description, address) to the system's share chooser.
 */
public class Share {
    private static final Share INSTANCE = new Share();

    public static Share getInstance() {
        return INSTANCE;
    }

    /** param as NetworkUtil.buildShareParam makes it: title, desc, url, img. */
    public void shareWeb(Activity activity, JSONObject param, DefaultShareCallback callback) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, param.optString("title"))
                .putExtra(Intent.EXTRA_TEXT, param.optString("title") + "\n" + param.optString("desc") + "\n" + param.optString("url"));
        activity.startActivity(Intent.createChooser(send, param.optString("title")));
    }
}
