package com.torbedor.iReader.setting.ui;

import android.widget.CompoundButton;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;

/** Eye protection: a warm filter over the reading page against blue light. The reader shows it when it comes back. */
public class ActivitySettingProtectEyes extends ActivitySettingBase {

    @Override
    protected String getSettingTitle() {
        return getString(R.string.setting_protect_eyes);
    }

    @Override
    protected void addSettings() {
        final Config_Read read = ConfigMgr.getInstance().getReadConfig();
        addSwitch(R.string.setting_protect_eyes, read.mProtectEyes, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                read.changeProtectEyes(checked);
            }
        });
        addNote(R.string.setting_protect_eyes_note);
    }
}
