package com.torbedor.iReader.knowledge.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * A keyword of the book (from the chapter's knowledge marks): what was asked, in which chapter, and a way
 * back to that chapter. Going back answers RESULT_JUMP with the chapter (1-based) to read.
 */
public class ActivityKnowledge extends ActivityBase {
    public static final int RESULT_JUMP = 12290;
    public static final String KEY_QUERY = "intent_key_knowledge_query";
    public static final String KEY_CHAPTER = "intent_key_knowledge_chap";
    public static final String KEY_JUMP_CHAPTER = "intent_key_knowledge_jump_chap";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String query = getIntent().getStringExtra(KEY_QUERY);
        final int chapter = parseChapter(getIntent().getStringExtra(KEY_CHAPTER)) + 1;
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(0xFFFFFFFF);
        TextView title = new TextView(this);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        title.setText(TextUtils.isEmpty(query) ? "" : query);
        root.addView(title);
        TextView where = new TextView(this);
        where.setPadding(0, pad, 0, pad);
        where.setText(getString(R.string.knowledge_from_chapter, chapter));
        root.addView(where);
        Button back = new Button(this);
        back.setText(getString(R.string.knowledge_back_to_chapter, chapter));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra(KEY_JUMP_CHAPTER, chapter);
                setResult(RESULT_JUMP, data);
                finish();
            }
        });
        root.addView(back);
        setContentView(root);
    }

    private static int parseChapter(String chapter) {
        try {
            return Integer.parseInt(chapter);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
