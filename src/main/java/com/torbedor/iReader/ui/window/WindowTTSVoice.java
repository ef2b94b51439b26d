/*
 * Shows two rows of voice choices, local then online, built once in build from parallel arrays of
 * voice ids and display names. The chosen voice of each mode is kept in checked and the active
 * mode in mode; refresh repaints colours and row opacity from those fields. A tap updates both
 * fields, repaints, and then tells the listener. setCheckedTTS only stores state, so a call after
 * build needs refresh to show it.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syhzx.txtFree.R;

/**
 * The voice list of machine reading: the local voices and the online voices, the chosen one of each marked,
 * the row of the voice mode in use in full colour. A tap chooses a voice (and its mode).
 */
public class WindowTTSVoice extends WindowBase {
    /**
     * Text colour of the chosen voice in each row; every other voice and the row titles use
     * COLOR_NORMAL.
     */
    private static final int COLOR_CHECKED = 0xFFE8554D;
    private static final int COLOR_NORMAL = 0xFFCCCCCC;

    public interface OnVoiceSelectedListener {
        /** mode: 0 local voices, 1 online voices */
        void onVoiceSelected(int mode, String voice);
    }

    /**
     * Index 0 holds local voices and 1 online voices; names[m] must be at least as long as
     * voices[m], because one cell is built per voice id.
     */
    private final String[][] voices;
    private final String[][] names;
    /**
     * Null until build runs; refresh stops at the first null row, so calling it earlier does
     * nothing.
     */
    private final LinearLayout[] rows = new LinearLayout[2];
    private OnVoiceSelectedListener listener;
    private int mode;
    /**
     * The voice id chosen in each mode; null or an unknown id leaves every cell in that row
     * unmarked.
     */
    private final String[] checked = new String[2];

    public WindowTTSVoice(Context context, String[] localVoices, String[] localNames, String[] onlineVoices, String[] onlineNames) {
        super(context);
        voices = new String[][]{localVoices, onlineVoices};
        names = new String[][]{localNames, onlineNames};
    }

    public void setOnVoiceSelectedListener(OnVoiceSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void build(int id) {
        super.build(id);
        enableAnimation();
        LinearLayout panel = new LinearLayout(getContext());
        panel.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(16);
        // dp(16) gives the side padding, and half of it the top and bottom padding.
        panel.setPadding(padding, padding / 2, padding, padding / 2);
        int[] titles = {R.string.tts_voice_local, R.string.tts_voice_online};
        for (int m = 0; m < 2; m++) {
            TextView title = new TextView(getContext());
            title.setText(titles[m]);
            title.setTextColor(COLOR_NORMAL);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            title.setPadding(0, padding / 2, 0, padding / 4);
            panel.addView(title);
            rows[m] = new LinearLayout(getContext());
            rows[m].setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < voices[m].length; i++) {
                // Each cell is 36 dp tall with weight 1, so all voices of a row share its width
                // equally.
                rows[m].addView(voiceView(m, i), new LinearLayout.LayoutParams(0, dp(36), 1f));
            }
            panel.addView(rows[m]);
        }
        addButtom(panel);
        // Applies any state set by setCheckedTTS before build.
        refresh();
    }

    private TextView voiceView(final int voiceMode, final int index) {
        TextView view = new TextView(getContext());
        view.setText(names[voiceMode][index]);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing a voice also switches to its mode, so that row becomes fully opaque
                // before the listener is called.
                mode = voiceMode;
                checked[voiceMode] = voices[voiceMode][index];
                refresh();
                if (listener != null) {
                    listener.onVoiceSelected(voiceMode, voices[voiceMode][index]);
                }
            }
        });
        return view;
    }

    /** The voice mode in use (0 local, 1 online) and the voice chosen in each. */
    public void setCheckedTTS(int mode, String localVoice, String onlineVoice) {
        // Any mode other than 0 counts as online, for example 2 becomes 1.
        this.mode = mode == 0 ? 0 : 1;
        checked[0] = localVoice;
        checked[1] = onlineVoice;
    }

    /** Shows the voice mode and the chosen voices as they are now. */
    public void refresh() {
        for (int m = 0; m < 2; m++) {
            if (rows[m] == null) {
                return;
            }
            // The inactive mode's row is drawn at half opacity.
            rows[m].setAlpha(m == mode ? 1f : 0.5f);
            // Child i is matched to voices[m][i], which relies on the children having been added
            // in array order.
            for (int i = 0; i < rows[m].getChildCount(); i++) {
                ((TextView) rows[m].getChildAt(i)).setTextColor(voices[m][i].equals(checked[m]) ? COLOR_CHECKED : COLOR_NORMAL);
            }
        }
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: at density 1.5, dp(36) is 54.5 truncated to 54.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
