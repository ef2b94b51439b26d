package com.torbedor.iReader.ui.view.widget.editor;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Annotation;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.editor.bean.BookInsertInfo;

import java.util.ArrayList;

/**
 * The editor's text field. Its text is saved and sent as HTML (getTextFormated): bold and red runs, pictures
 * as img tags whose src is "pack/image", books as 《name》 runs (their ids: getBookIds). At most 9 pictures and
 * 3 books; text typed while bold or red is on takes that style.
 */
public class ZyEditText extends EditText {
    public static final int MAX_IMAGES = 9;
    public static final int MAX_BOOKS = 3;

    public interface LongClickListener extends View.OnLongClickListener {
    }

    public interface TextWatcher2 extends TextWatcher {
    }

    /** The state the editor's bar shows: the styles at the cursor and whether the limits are reached. */
    public interface UIUpdateListener {
        void onRedChanged(boolean red);

        void onBoldChanged(boolean bold);

        void onBookLimitChanged(boolean reached);

        void onImgLimitChanged(boolean reached);
    }

    private UIUpdateListener mUIListener;
    private boolean mNoEnter;
    private boolean mBold;
    private boolean mRed;

    public ZyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count > 0) {
                    style(getText(), start, start + count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /** At most max characters; a longer input is cut and the message shown. */
    public void setMaxLength(int max, final String message) {
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(max) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                CharSequence kept = super.filter(source, start, end, dest, dstart, dend);
                if (kept != null) {
                    APP.showToast(message);
                }
                return kept;
            }
        }});
    }

    public void setZyOnLongClickListener(LongClickListener listener) {
        setOnLongClickListener(listener);
    }

    public void setZyTextWatcher(TextWatcher2 watcher) {
        addTextChangedListener(watcher);
    }

    public void setZyUIUpdateListener(UIUpdateListener listener) {
        mUIListener = listener;
    }

    /** The enter key no longer breaks lines. */
    public void disableKeyEventEnter() {
        mNoEnter = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return (mNoEnter && keyCode == KeyEvent.KEYCODE_ENTER) || super.onKeyDown(keyCode, event);
    }

    /** The length counted against the limit: a picture counts as one character. */
    public int getLengthFormated() {
        return getText().length();
    }

    public String getTextFormated() {
        return Html.toHtml(getText()).trim();
    }

    public ArrayList<Integer> getBookIds() {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (Annotation book : getText().getSpans(0, length(), Annotation.class)) {
            if ("book".equals(book.getKey())) {
                ids.add(Integer.valueOf(book.getValue()));
            }
        }
        return ids;
    }

    /** Whether every picture in the text names its image. */
    public boolean checkImgSpanValid() {
        for (ImageSpan image : getText().getSpans(0, length(), ImageSpan.class)) {
            if (image.getSource() == null || image.getSource().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** Reports the styles and limits to the bar; with toEnd the cursor goes to the end of the text first. */
    public void updateCursor(boolean toEnd) {
        if (toEnd) {
            setSelection(length());
        }
        if (mUIListener != null) {
            mUIListener.onBoldChanged(mBold);
            mUIListener.onRedChanged(mRed);
            mUIListener.onBookLimitChanged(getBookIds().size() >= MAX_BOOKS);
            mUIListener.onImgLimitChanged(getText().getSpans(0, length(), ImageSpan.class).length >= MAX_IMAGES);
        }
    }

    /** The draft of the entrance, kept until it is sent. */
    public void saveCache(int entrance) {
        APP.getAppContext().getSharedPreferences("zyeditor_cache", Context.MODE_PRIVATE).edit()
                .putString("draft" + entrance, getTextFormated()).apply();
    }

    public void deleteCache(int entrance) {
        APP.getAppContext().getSharedPreferences("zyeditor_cache", Context.MODE_PRIVATE).edit()
                .remove("draft" + entrance).apply();
    }

    /** Puts the picture (image imgId of pack packId) at the cursor. */
    public void inputImg(String packId, String imgId) {
        ColorDrawable picture = new ColorDrawable(getResources().getColor(R.color.color_80FFFFFF));
        int size = Util.dipToPixel2(60);
        picture.setBounds(0, 0, size, size);
        insert("\uFFFC", new ImageSpan(picture, packId + "/" + imgId));
    }

    /** Deletes what is before the cursor, as the delete key does. */
    public void delEmot() {
        dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    public void inputBookItem(BookInsertInfo book) {
        insert("《" + book.bookName + "》", new Annotation("book", String.valueOf(book.bookId)));
    }

    /** Puts the emoticon's text at the cursor (in a bullet comment, too). */
    public void inputEmot(ZyEditorHelper.EmotSaveFormat emot, boolean danmu) {
        insert(emot.strChar, null);
    }

    private void insert(String text, Object span) {
        int at = Math.max(getSelectionStart(), 0);
        getText().insert(at, text);
        if (span != null) {
            getText().setSpan(span, at, at + text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        updateCursor(false);
    }

    public boolean isCurCursorBold() {
        return mBold;
    }

    public boolean isCurCursorRed() {
        return mRed;
    }

    public void setStyleBold() {
        mBold = true;
        style(getText(), getSelectionStart(), getSelectionEnd());
    }

    public void clearStyleBold() {
        mBold = false;
        clear(StyleSpan.class);
    }

    public void setStyleColorRed() {
        mRed = true;
        style(getText(), getSelectionStart(), getSelectionEnd());
    }

    public void clearStyleColorRed() {
        mRed = false;
        clear(ForegroundColorSpan.class);
    }

    /** Gives the run the styles that are on. */
    private void style(Editable text, int start, int end) {
        if (start >= end) {
            return;
        }
        if (mBold) {
            text.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (mRed) {
            text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_FFE8554D)), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /** Takes the style off the selected run. */
    private void clear(Class<?> style) {
        int start = getSelectionStart();
        int end = getSelectionEnd();
        Editable text = getText();
        for (Object span : text.getSpans(start, end, style)) {
            if (start < end) {
                int spanStart = text.getSpanStart(span);
                int spanEnd = text.getSpanEnd(span);
                int flags = text.getSpanFlags(span);
                text.removeSpan(span);
                if (spanStart < start) {
                    text.setSpan(span, spanStart, start, flags);
                }
                if (spanEnd > end) {
                    text.setSpan(copy(span), end, spanEnd, flags);
                }
            }
        }
    }

    private Object copy(Object span) {
        if (span instanceof StyleSpan) {
            return new StyleSpan(((StyleSpan) span).getStyle());
        }
        return new ForegroundColorSpan(((ForegroundColorSpan) span).getForegroundColor());
    }
}
