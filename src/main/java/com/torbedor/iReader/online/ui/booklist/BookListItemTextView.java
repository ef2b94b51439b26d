package com.torbedor.iReader.online.ui.booklist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.syhzx.txtFree.R;

/** The text of a book-list row: name, maker and level, tags, description, then book count, favourites, likes. */
public class BookListItemTextView extends TextView {

    public BookListItemTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(String name, String nick, String tags, String description, String count, String level,
                        String favNum, String likeCount) {
        setText(getResources().getString(R.string.booklist_item_text, name, nick, level, tags, description, count,
                favNum, likeCount));
    }
}
