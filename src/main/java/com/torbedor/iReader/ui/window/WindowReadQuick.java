/*
 * Builds a bar of three equal-width text buttons, each marked only by its view id, and passes
 * every tap to the single listener set with setSearchRectListener, which has to tell them apart by
 * getId. The listener is looked up at tap time, so it can be set before or after build.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.tools.Util;

/**
 * The bar shown while the reader steps through search hits: previous hit (id search_prev), leave the search
 * (search_quick) and next hit (search_next); each tap goes to the listener given with setSearchRectListener.
 */
public class WindowReadQuick extends WindowBase {
    /**
     * One listener for all three buttons; while it is null, taps do nothing.
     */
    private OnClickListener mSearchRectListener;

    public WindowReadQuick(Context context) {
        super(context);
    }

    public WindowReadQuick(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowReadQuick(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSearchRectListener(OnClickListener listener) {
        mSearchRectListener = listener;
    }

    @Override
    public void build(int id) {
        super.build(id);
        enableAnimation();
        LinearLayout bar = new LinearLayout(getContext());
        bar.addView(button(R.id.search_prev, R.string.search_quick_prev), weight());
        bar.addView(button(R.id.search_quick, R.string.search_quick_exit), weight());
        bar.addView(button(R.id.search_next, R.string.search_quick_next), weight());
        addButtom(bar);
    }

    /**
     * Width 0 with weight 1 splits the bar into equal thirds.
     */
    private static LinearLayout.LayoutParams weight() {
        return new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
    }

    private TextView button(int id, int textId) {
        TextView button = new TextView(getContext());
        int padding = Util.dipToPixel(getContext(), 14);
        // The id is the only thing that tells the buttons apart, since they carry no tag.
        button.setId(id);
        button.setText(textId);
        button.setGravity(Gravity.CENTER);
        button.setPadding(0, padding, 0, padding);
        button.setTextColor(getResources().getColor(R.color.read_menu_text));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSearchRectListener != null) {
                    mSearchRectListener.onClick(v);
                }
            }
        });
        return button;
    }
}
