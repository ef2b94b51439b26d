/*
 * Inflates an edit form into the window, fills it with the name and description set beforehand,
 * and on completion hands the typed text to an IBookListClickListener. The setters only store
 * values that build reads once, so they must be called before the window is shown.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.syhzx.txtFree.R;

/**
 * Edits a book list over its screen: type 1 its name and description, type 2 a book's note. Done hands the
 * text to the listener, cancel asks it to close the window.
 */
public class WindowBookListEdit extends AbsWindow {
    private String mBookListName = "";
    private String mIntruduce = "";
    private int mCurrentType;
    /**
     * Both buttons call it directly without a null check, so it must be set before either button
     * can be tapped.
     */
    private IBookListClickListener mListener;

    public interface IBookListClickListener {
        void onClickComplete(Content content);

        void onClickCancel();
    }

    /**
     * Type 1 answers with the subclass, which also carries the name; every other type answers with
     * this base class, which holds only the description.
     */
    public static class Content {
        public String description;
    }

    public static class BookListContent extends Content {
        public String name;
    }

    public WindowBookListEdit(Context context) {
        super(context);
    }

    public void setBookListName(String name) {
        mBookListName = name;
    }

    public void setIntruduce(String intruduce) {
        mIntruduce = intruduce;
    }

    public void setCurrentType(int type) {
        mCurrentType = type;
    }

    public int getCurrentType() {
        return mCurrentType;
    }

    public void setIBookListClickListener(IBookListClickListener listener) {
        mListener = listener;
    }

    @Override
    public void build(int id) {
        super.build(id);
        View root = mInflater.inflate(R.layout.window_booklist_edit, this, false);
        addView(root);
        final EditText nameEdit = (EditText) root.findViewById(R.id.window_booklist_edit_name);
        final EditText descriptionEdit = (EditText) root.findViewById(R.id.window_booklist_edit_description);
        // Any type other than 1 hides the name field, while the description field is used for
        // every type.
        nameEdit.setVisibility(mCurrentType == 1 ? VISIBLE : GONE);
        nameEdit.setText(mBookListName);
        descriptionEdit.setText(mIntruduce);
        root.findViewById(R.id.window_booklist_edit_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClickCancel();
            }
        });
        root.findViewById(R.id.window_booklist_edit_complete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Content content;
                // The class of the content tells the listener which case it got. For example, type
                // 2 gives a plain Content whose description holds the note.
                if (mCurrentType == 1) {
                    content = new BookListContent();
                    ((BookListContent) content).name = nameEdit.getText().toString();
                } else {
                    content = new Content();
                }
                content.description = descriptionEdit.getText().toString();
                mListener.onClickComplete(content);
            }
        });
    }
}
