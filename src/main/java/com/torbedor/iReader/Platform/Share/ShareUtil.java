package com.torbedor.iReader.Platform.Share;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.Platform.SharePageView;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;

import ee.BitmapUtil;
import fa.UrlRewriter;

/** Builds share messages from share cards. */
public class ShareUtil {
    /** start of the names of the card pictures in the cache; Share.recycle() deletes them */
    public static final String CARD_PICTURE_PREFIX = "share_card_";

    /** The name of a share target, as the statistics record it. */
    public static String getShareType(int shareType) {
        return shareType == UIShare.TYPE_SYSTEM ? "system" : String.valueOf(shareType);
    }

    /**
     * Renders the (off-screen) card into a picture in the cache and makes the message: the card's title,
     * the text the card shows (idea, excerpt, book and author) and the book's share address.
     */
    public static MessageReqNote getReqFromBundle(SharePageView page, Bundle args) {
        String bookName = args.getString(UIShareCard.KEY_BOOK_NAME);
        String bookId = args.getString(UIShareCard.KEY_BOOK_ID);
        MessageReqNote note = new MessageReqNote();
        String title = args.getString(UIShareCard.KEY_TITLE);
        note.mTitle = TextUtils.isEmpty(title) ? "《" + bookName + "》" : title;

        StringBuilder content = new StringBuilder();
        if (page.ideaLayout.getVisibility() == View.VISIBLE) {
            appendLine(content, ((TextView) page.findViewById(R.id.id_book_idea)).getText());
        }
        if (page.digestView.getVisibility() == View.VISIBLE) {
            appendLine(content, page.digestView.getText());
        }
        if (!TextUtils.isEmpty(bookName)) {
            String author = args.getString(UIShareCard.KEY_AUTHOR);
            appendLine(content, "——《" + bookName + "》" + (TextUtils.isEmpty(author) ? "" : author));
        }
        note.mContent = content.toString();

        String bookUrl = args.getString(UIShareCard.KEY_BOOK_URL);
        if (!TextUtils.isEmpty(bookUrl)) {
            note.mLinkURL = UrlRewriter.getInstance().rewrite(bookUrl);
        } else if (!TextUtils.isEmpty(bookId) && !"0".equals(bookId)) {
            note.mLinkURL = UrlRewriter.getInstance().rewrite(URL.URL_SHARE_BASE + "/share/" + bookId);
        }

        page.layoutOffscreen();
        Bitmap picture = BitmapUtil.fromView(page);
        note.mImageURL = PATH.getCacheDirInternal() + CARD_PICTURE_PREFIX + (TextUtils.isEmpty(bookId) ? "0" : bookId) + ".png";
        BitmapUtil.save(picture, note.mImageURL);
        return note;
    }

    private static void appendLine(StringBuilder sb, CharSequence line) {
        if (!TextUtils.isEmpty(line)) {
            sb.append(sb.length() > 0 ? "\n" : "").append(line);
        }
    }
}
