/*
 * Builds one switch per reader option. Each switch reads its starting state from the read config,
 * ChapterGraphManager or ReadPermissionHelper, and writes back through the same object as soon as
 * it is toggled, so nothing is saved on close. The result is RESULT_OK before any switch exists,
 * so the caller gets OK whether or not anything changed.
 */
package com.torbedor.iReader.setting.ui;

import android.text.TextUtils;
import android.widget.CompoundButton;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;

import rc.ReadPermissionHelper;
import ya.ChapterGraphManager;

/**
 * The reader's "more settings": page turning by volume keys or by a tap anywhere, traditional characters,
 * eye protection, a rest reminder every hour, the knowledge graph and, for a server book, buying following chapters without asking. The reader lays its
 * pages out again when the screen closes (extras: title; setting_local_book for a local file).
 */
public class ActivityReaderSetting extends ActivitySettingBase {

    @Override
    protected String getSettingTitle() {
        // A missing or empty title extra falls back to the fixed resource string.
        String title = getIntent().getStringExtra("title");
        return TextUtils.isEmpty(title) ? getString(R.string.setting_reader_title) : title;
    }

    @Override
    protected void addSettings() {
        // The listeners below all capture this one Config_Read instance and change it directly.
        final Config_Read read = ConfigMgr.getInstance().getReadConfig();
        setResult(RESULT_OK);
        addSwitch(R.string.setting_volume_key, read.mEnableVolumeKey, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                read.enableVolumeKey(checked);
            }
        });
        addSwitch(R.string.setting_full_screen_next, read.mEnableFullScreenNextPage, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                read.enableFullScreenNextPage(checked);
            }
        });
        addSwitch(R.string.setting_traditional, read.mLanguage, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                read.changeLanguage(checked);
            }
        });
        addSwitch(R.string.setting_protect_eyes, read.mProtectEyes, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                read.changeProtectEyes(checked);
            }
        });
        // The switch shows as on for any positive value. Turning it on passes 60 and turning it
        // off passes 0, so a stored value other than 60 shows as on but becomes 60 after switching
        // it off and on again.
        addSwitch(R.string.setting_rest_remind, read.mRestMindTime > 0, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                read.changeRestMindTime(checked ? 60 : 0);
            }
        });
        addSwitch(R.string.setting_graph, ChapterGraphManager.getInstance().isEnabled(), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                ChapterGraphManager.getInstance().setEnabled(checked);
            }
        });
        // Without the extra the book counts as a server book, so the auto-buy switch is added
        // unless setting_local_book is explicitly true.
        if (!getIntent().getBooleanExtra("setting_local_book", false)) {
            addSwitch(R.string.setting_auto_buy, ReadPermissionHelper.isAutoBuy(), new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    ReadPermissionHelper.setAutoBuy(checked);
                }
            });
        }
    }
}
