package com.torbedor.iReader.online.ui.booklist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.syhzx.txtFree.R;

/**
 * The channel's content: the search bar with the tag switch, then either the lists or the tag panel. state is
 * STATE_TAGS_OPEN while the tag panel is shown.
 */
public class BookListChannelLayout extends LinearLayout {
    public static final int STATE_TAGS_OPEN = 11;

    public int state;
    private boolean mTagsRequested;

    public BookListChannelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViewById(R.id.booklist_channel_tags_switch).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
    }

    /** Opens the tag panel in place of the lists, or closes it when open; the first opening loads the tags. */
    public void handleBack() {
        boolean open = state != STATE_TAGS_OPEN;
        state = open ? STATE_TAGS_OPEN : 0;
        findViewById(R.id.booklist_channel_tags_panel).setVisibility(open ? VISIBLE : GONE);
        findViewById(R.id.booklist_channel_lists).setVisibility(open ? GONE : VISIBLE);
        if (open && !mTagsRequested) {
            mTagsRequested = true;
            ((ActivityBookListChannel) getContext()).loadSearchTags();
        }
    }
}
