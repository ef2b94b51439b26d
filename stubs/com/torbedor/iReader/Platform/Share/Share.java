package com.torbedor.iReader.Platform.Share;

import android.app.Activity;
import android.content.Intent;

import com.torbedor.iReader.app.PATH;

import org.json.JSONObject;

import java.io.File;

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

    /** Deletes the share-card pictures that earlier shares left in the cache. */
    public void recycle() {
        File[] files = new File(PATH.getCacheDirInternal()).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().startsWith(ShareUtil.CARD_PICTURE_PREFIX)) {
                file.delete();
            }
        }
    }
}
