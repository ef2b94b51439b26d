package com.torbedor.iReader.ui.view.widget.editor;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotInfo;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotPackInfo;

import java.util.ArrayList;

import booklist.NetworkUtil;

public class ZyEditorHelper {
    private static int sKeyboardHeight;

    /** What the editor's host does with the text and the pictures and books put in. */
    public interface IInteractListener {
        void submit(ZyEditorView view, String text);

        void insertImg(ZyEditorView view);

        void insertBook(ZyEditorView view, ArrayList<Integer> bookIds);
    }

    /** The editor's bar shows at y over a keyboard of kbHeight, or hides. */
    public interface IUIListener {
        void show(int y, int kbHeight);

        void hide();
    }

    /** An emoticon as it is put into the text. */
    public static class EmotSaveFormat {
        public int emotId;
        public int packId;
        public String name;
        public int width;
        public int height;
        public int type;
        public String strChar;
    }

    /**
     * The editor's HTML (ZyEditText.getTextFormated) as text, pictures at most maxSize square, without the
     * line breaks of its paragraph end. The type (1 for a bullet comment) doesn't change it.
     */
    public static SpannableStringBuilder fromHtml(String html, int type, final int maxSize) {
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html == null ? "" : html,
                new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        Drawable picture = new ColorDrawable(APP.getResources().getColor(R.color.color_80FFFFFF));
                        picture.setBounds(0, 0, maxSize, maxSize);
                        return picture;
                    }
                }, null));
        int end = text.length();
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.delete(end, text.length());
    }

    /** The same, with pictures a line of text high (share cards show an idea this way). */
    public static SpannableStringBuilder fromHtml(String html) {
        return fromHtml(html, 0, (int) (APP.getResources().getDisplayMetrics().density * 16));
    }

    public static int getKeyboardHeight() {
        return sKeyboardHeight;
    }

    public static void setKeyboardHeight(int height) {
        sKeyboardHeight = height;
    }

    /** The navigation bar's full height on this device (0 without one). */
    public static int getNavigationHeight(Context context) {
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isLandscape() {
        return APP.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Whether a network is connected; if not, says so. */
    public static boolean checkNet() {
        return !NetworkUtil.isNetworkUnavailable();
    }

    /** Whether the tapped emoticon can be put in. */
    public static boolean checkItemClick(EmotPackInfo pack, EmotInfo emot, String sourceId, String sourceName, int entrance) {
        return pack != null && emot != null;
    }
}
