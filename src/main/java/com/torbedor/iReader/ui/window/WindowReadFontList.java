package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;

import java.util.List;

import app.feature.FontManager;

/**
 * The list of fonts: the system font and the fonts FontManager has on the device, the one in use marked; a tap
 * goes to the listener with the font's name ("" for the system font). A finished font download refreshes the list.
 */
public class WindowReadFontList extends WindowBase {

    /** A font was chosen: its name ("" for the system font) and its type (0). */
    public interface OnFontFamilyChangedListener {
        void onFontFamilyChanged(String fontFamily, int type);
    }

    private OnFontFamilyChangedListener mListener;
    private LinearLayout mList;

    public WindowReadFontList(Context context) {
        super(context);
    }

    public WindowReadFontList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowReadFontList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnFontFamilyChangedListener(OnFontFamilyChangedListener listener) {
        mListener = listener;
    }

    /** A font download moved on: the list shows the fonts there are now. */
    public void onDownloadStatus(FileDownloadInfor info) {
        fillList();
    }

    @Override
    public void build(int id) {
        super.build(id);
        enableAnimation();
        ScrollView scroll = new ScrollView(getContext());
        mList = new LinearLayout(getContext());
        mList.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(mList);
        mButtomLayout.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDisplayMetrics().heightPixels / 2));
        fillList();
    }

    private void fillList() {
        if (mList == null) {
            return;
        }
        mList.removeAllViews();
        String current = ConfigMgr.getInstance().getReadConfig().mFontFamily;
        mList.addView(row(getResources().getString(R.string.font_list_default), "", TextUtils.isEmpty(current)));
        List<String> fonts = FontManager.getInstance().getFontList();
        for (String font : fonts) {
            mList.addView(row(FontManager.getInstance().getFontDisplayName(font), font, font.equals(current)));
        }
    }

    private TextView row(String name, final String font, boolean selected) {
        TextView row = new TextView(getContext());
        int padding = Util.dipToPixel(getContext(), 16);
        row.setText(name);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding * 3 / 4, padding, padding * 3 / 4);
        row.setTextColor(getResources().getColor(selected ? R.color.read_window_accent : R.color.read_menu_text));
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onFontFamilyChanged(font, 0);
                }
                fillList();
            }
        });
        return row;
    }
}
