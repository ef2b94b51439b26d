/*
 * Shows the server's knowledge page for one keyword of a book in a web view that fills the screen
 * above a single button. The button hands the reader a chapter to jump to. The chapter arrives as
 * a string extra, which is parsed and moved up by one. That same 1-based number goes into the page
 * address, the button's label and the jump result, so all three always agree.
 */
package com.torbedor.iReader.knowledge.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * A keyword of the book (from the chapter's knowledge marks or a selected word): the server's entry page on it
 * (what was asked, in which book and chapter), and a way back to that chapter. Going back answers RESULT_JUMP
 * with the chapter (1-based) to read.
 */
public class ActivityKnowledge extends ActivityBase {
    public static final int RESULT_JUMP = 12290;
    public static final String KEY_QUERY = "intent_key_knowledge_query";
    public static final String KEY_CHAPTER = "intent_key_knowledge_chap";
    public static final String KEY_JUMP_CHAPTER = "intent_key_knowledge_jump_chap";
    public static final String KEY_BOOK_ID = "intent_key_knowledge_bookid";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String query = getIntent().getStringExtra(KEY_QUERY);
        // Unparseable input counts as the first chapter: a chapter extra of "4" gives 5, while a
        // missing or non-numeric extra makes parseChapter return 0, which gives 1.
        final int chapter = parseChapter(getIntent().getStringExtra(KEY_CHAPTER)) + 1;
        // 16dp turned into pixels for this screen's density, used as the padding on all four
        // sides.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(0xFFFFFFFF);
        WebView entry = new WebView(this);
        entry.setWebViewClient(new WebViewClient());
        String bookId = getIntent().getStringExtra(KEY_BOOK_ID);
        // An empty or missing book id adds nothing after the base address, and a missing query is
        // sent as an empty q, so the address is always built.
        entry.loadUrl(URL.appendURLParam(URL.URL_KNOWLEDGE + (TextUtils.isEmpty(bookId) ? "" : Uri.encode(bookId))
                + "&cid=" + chapter + "&q=" + Uri.encode(TextUtils.isEmpty(query) ? "" : query)));
        // A height of 0 with weight 1 lets the web view take all the height the button leaves.
        root.addView(entry, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button back = new Button(this);
        back.setText(getString(R.string.knowledge_back_to_chapter, chapter));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // The result carries the same 1-based chapter the label showed; only this button
                // sets RESULT_JUMP.
                data.putExtra(KEY_JUMP_CHAPTER, chapter);
                setResult(RESULT_JUMP, data);
                finish();
            }
        });
        root.addView(back);
        setContentView(root);
    }

    /**
     * Any string that is not a plain integer, null included (parseInt throws NumberFormatException
     * for it), reads as 0.
     */
    private static int parseChapter(String chapter) {
        try {
            return Integer.parseInt(chapter);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
