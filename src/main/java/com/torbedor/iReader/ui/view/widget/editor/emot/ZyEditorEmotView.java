package com.torbedor.iReader.ui.view.widget.editor.emot;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Stand-in for the editor's emoticon panel: it takes the keyboard's height under the editor's bar, and while the
 * keyboard is down it would show the emoticon packs of the entrance; no pack is installed here, so it shows none.
 */
public class ZyEditorEmotView extends LinearLayout {
    private boolean mEmotHidden = true;

    public ZyEditorEmotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The entrance picks the packs shown; with none installed there is nothing to pick. */
    public void setEntrance(int entrance) {
    }

    /** Where the editor is used, for the events of emoticon taps; with no packs there are none. */
    public void initBEvent(String sourceId, String sourceName, int entrance) {
    }

    public void showEmot() {
        mEmotHidden = false;
        setVisibility(VISIBLE);
    }

    /** The keyboard takes the panel's place; the panel keeps its height under it. */
    public void hideEmot() {
        mEmotHidden = true;
    }

    public boolean isEmotHidden() {
        return mEmotHidden;
    }

    /** Lays the panel out again at its new height. */
    public void refreshPanel() {
        requestLayout();
    }
}
