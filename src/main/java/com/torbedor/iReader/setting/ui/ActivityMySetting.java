/*
 * Keeps one boolean in the private preferences file my_setting and shows it as a single switch.
 * The base class calls addSettings from onCreate. Each change is written at once and mirrored in
 * the activity result, so the caller learns on return whether notices are on.
 */
package com.torbedor.iReader.setting.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.syhzx.txtFree.R;

/**
 * The app's own settings: whether it may send notices (of new chapters of followed books). Closing the
 * screen answers RESULT_OK when notices are allowed.
 */
public class ActivityMySetting extends ActivitySettingBase {
    public static final String PREFS = "my_setting";
    public static final String KEY_PUSH = "push_enabled";

    /**
     * Reads the stored flag; a key that was never written reads as true, so notices start allowed.
     */
    public static boolean isPushEnabled(Context context) {
        return context.getSharedPreferences(PREFS, MODE_PRIVATE).getBoolean(KEY_PUSH, true);
    }

    @Override
    protected String getSettingTitle() {
        return getString(R.string.setting_my_title);
    }

    @Override
    protected void addSettings() {
        final SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        // The result is set before any change, so leaving without touching the switch still
        // reports the current state.
        answer(isPushEnabled(this));
        addSwitch(R.string.setting_push, isPushEnabled(this), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                prefs.edit().putBoolean(KEY_PUSH, checked).apply();
                answer(checked);
            }
        });
    }

    private void answer(boolean pushEnabled) {
        setResult(pushEnabled ? RESULT_OK : RESULT_CANCELED);
    }
}
