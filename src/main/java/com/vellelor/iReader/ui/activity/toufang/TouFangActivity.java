package com.vellelor.iReader.ui.activity.toufang;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.online.ui.booklist.ActivityBookListChannel;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;

/**
 * The start: shows {@link TouFangLoadingFragment} while the app's settings load, then opens the first screen: the
 * reader when it was started with a book file, else the book-list channel.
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
        if (isFinishing() || isDestroyed()) {
            return;
        }
        String bookPath = getBookPath(getIntent());
        if (bookPath != null) {
            Intent reader = new Intent(this, Activity_BookBrowser_TXT.class);
            reader.putExtra(Activity_BookBrowser_TXT.KEY_BOOK_PATH, bookPath);
            startActivity(reader);
        } else {
            startActivity(new Intent(this, ActivityBookListChannel.class));
        }
        finish();
    }

    /** The book file the app was started with: ACTION_VIEW's file, or the reader's path extra; null for none. */
    private static String getBookPath(Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            return intent.getData().getPath();
        }
        return intent.getStringExtra(Activity_BookBrowser_TXT.KEY_BOOK_PATH);
    }
}
