/*
 * Gives subclasses a fixed flow. onCreate inflates setting_list and finds the LinearLayout that
 * holds the rows, then calls addSettings, where the subclass appends rows with addSwitch and
 * addNote in display order. assembleToolbar puts getSettingTitle on the toolbar.
 */
package com.torbedor.iReader.setting.ui;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.app.ui.ActivityBase;

/** A settings screen: a title bar and a list of switches, each changing one setting at once. */
public abstract class ActivitySettingBase extends ActivityBase {
    private LinearLayout mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_list);
        // mList must be set before addSettings runs, because both add methods append to it.
        mList = (LinearLayout) findViewById(R.id.setting_list);
        addSettings();
    }

    /** The screen's title. */
    protected abstract String getSettingTitle();

    /** Adds the screen's switches (addSwitch). */
    protected abstract void addSettings();

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(getSettingTitle());
    }

    protected Switch addSwitch(int label, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        // Converts 16dp to pixels for the current density and uses it on all four sides of the
        // row; at density 2.0 that is 32 px.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        Switch row = new Switch(this);
        row.setText(label);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setPadding(pad, pad, pad, pad);
        // The checked state is set before the listener is attached, so the initial value does not
        // fire the listener and write the setting back.
        row.setChecked(checked);
        row.setOnCheckedChangeListener(listener);
        mList.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    protected TextView addNote(int text) {
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        TextView note = new TextView(this);
        note.setText(text);
        // There is no top padding, so the note sits close under the row above it, which already
        // has 16dp bottom padding.
        note.setPadding(pad, 0, pad, pad);
        mList.addView(note);
        return note;
    }
}
