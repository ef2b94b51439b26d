package com.vellelor.iReader.ui.activity.toufang;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.online.ui.booklist.ActivityBookListChannel;
import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * The start: shows {@link TouFangLoadingFragment} while the app's settings load, then opens the first screen.
 */
public class TouFangActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new TouFangLoadingFragment()).commit();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                ConfigMgr.getInstance();
                IreaderApplication.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        openFirstScreen();
                    }
                });
            }
        }, "TouFangLoader").start();
    }

    private void openFirstScreen() {
        if (isFinishing()) {
            return;
        }
        startActivity(new Intent(this, ActivityBookListChannel.class));
        finish();
    }
}
