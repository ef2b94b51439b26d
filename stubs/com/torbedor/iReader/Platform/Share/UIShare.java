package com.torbedor.iReader.Platform.Share;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

/**
 * Stand-in for the share SDK's sheet of share targets (its platforms can't be had here): the message goes as
 * text (title, content, address) to the system's share chooser, which counts as the one target,
 * {@link #TYPE_SYSTEM}.
 */
public class UIShare {
    public static final int TYPE_SYSTEM = 0;

    public interface OnShareListener {
        void onCancel();

        void onShare(int shareType);
    }

    private final Activity activity;
    private MessageReqNote message;
    private OnShareListener listener;

    public UIShare(Activity activity) {
        this.activity = activity;
    }

    /** page: the view the message was rendered from (not used by the chooser); message: what is sent. */
    public void setShareData(View page, MessageReqNote message) {
        this.message = message;
    }

    public void setOnShareListener(OnShareListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the chooser. The listener, which callers set after show(), hears of the share once the
     * current message is done.
     */
    public void show() {
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(message.mContent)) {
            text.append(message.mContent);
        }
        if (!TextUtils.isEmpty(message.mLinkURL)) {
            text.append(text.length() > 0 ? "\n" : "").append(message.mLinkURL);
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, message.mTitle)
                .putExtra(Intent.EXTRA_TEXT, text.toString());
        activity.startActivity(Intent.createChooser(send, message.mTitle));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onShare(TYPE_SYSTEM);
                }
            }
        });
    }
}
